package com.selnolia.core.utils.files;

import com.selnolia.core.utils.actions.ProgressEvent;
import com.selnolia.core.utils.actions.ProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Utilitário para leitura, escrita e cópia de arquivos.
 */
public class FilesUtil {

    /**
     * Binary units: KB is 1024 and MB is 1024 * 1024 = 1048576 bytes.
     */
    public static final int KB = 1024;
    public static final int MB = KB * KB;

    private File file;
    private int bufferSize;
    private BufferedInputStream inputStream;
    private BufferedOutputStream outputStream;
    private Charset charset;
    private boolean append;
    private List<ProgressListener> progressListeners;

    /**
     * 
     * Mover o arquivo para o diretório informado.
     * 
     * @param to File de destino.
     * @throws IOException - Caso ocorra erro ao mover o arquivo.
     */
    public void moveTo(File to) throws IOException {
	// Both paths go through URIs, so a relative File is resolved against the working directory
	// first.
	Path fileToMovePath = Paths.get(file.toURI());
	Path targetPath = Paths.get(to.toURI());

	// With no copy options the move fails if the target already exists, and the exception reaches
	// the caller.
	Files.move(fileToMovePath, targetPath);
    }

    /**
     * 
     * Renomeia o arquivo.
     * 
     * @param toNewFile File que contém o novo nome para o arquivo.
     */
    public void renameTo(File toNewFile) {
	// The boolean result of File.renameTo is dropped, so a failed rename raises nothing here.
	file.renameTo(toNewFile);
    }

    /**
     * Only builds a random name in the temp directory; nothing is created on disk until the caller
     * writes to it.
     */
    public static File createTempFile() {
	return new File(getTemp(), UUID.randomUUID().toString() + ".tmpf");
    }

    public static File getTemp() {
	final String temp = System.getProperty("java.io.tmpdir");
	return new File(temp);
    }

    /**
     * 
     * Cria uma nova instância para o utilitário de arquivo informado.
     * 
     * @param file       File que terá os arquivos manipulados pelo utilitário.
     * @param bufferSize Tamanho do buffer usado nas operações de leitura e escrita.
     */
    public FilesUtil(File file, int bufferSize) {
	this.file = file;
	this.bufferSize = bufferSize;
	// Text reads and writes default to UTF-8 until setCharset is called.
	charset = StandardCharsets.UTF_8;
	// Append stays false and nothing in this class sets it, so every startWriting truncates the
	// file.
	append = false;
	progressListeners = new ArrayList<ProgressListener>();
    }

    /**
     * 
     * Cria uma nova instância para o utilitário de arquivo informado.
     * 
     * @param path String com o path até o arquivo.
     */
    public FilesUtil(String path) {
	this(new File(path));
    }

    public FilesUtil(File dir, String child) {
	this(new File(dir, child));
    }

    public FilesUtil(File file) {
	this(file, 8192);
    }

    /**
     * 
     * Define o charset a ser utilizado para escrita de strings no caso binário para texto e vice-versa.
     * 
     * @param charset Charset a ser utilizado nas operações de conversão entre binário e strings. Por padrão utiliza o
     *                charset <strong>UTF-8</strong>.
     */
    public void setCharset(Charset charset) {
	this.charset = charset;
    }

    /**
     * 
     * Inicia o processo de escrita no arquivo.
     * 
     * @throws FileNotFoundException Se houver algum erro para encontrar o arquivo, nenhum arquivo encontrado, por
     *                               exemplo.
     * @throws IOException           Algum erro de IO.
     */
    public void startWriting() throws FileNotFoundException, IOException {
	// Closing a stream that is still open keeps two streams from writing to the same file.
	if (outputStream != null) {
	    finishWriting();
	}
	// The buffer size given to the constructor sets the output buffer size.
	outputStream = new BufferedOutputStream(new FileOutputStream(file, append), bufferSize);
    }

    /**
     * 
     * Finaliza o processo de escrita no arquivo
     * 
     * @throws IOException Algum erro de IO.
     */
    public void finishWriting() throws IOException {
	if (outputStream != null) {
	    outputStream.close();
	    outputStream = null;
	}
    }

    /**
     * 
     * Escreve um caractere no arquivo.
     * 
     * @param c Caractere a ser escrito no arquivo.
     * @throws FileNotFoundException Se houver algum erro ao encontrar o arquivo para escrita, nenhum arquivo encontrado,
     *                               por exemplo.
     * @throws IOException           Algum erro de IO.
     */
    public void write(char c) throws FileNotFoundException, IOException {
	// The first write opens the stream lazily, which truncates the file because append is false.
	if (outputStream == null) {
	    startWriting();
	}
	// Only the low byte of the char is written, so characters above 0xFF lose their high bits.
	outputStream.write(c);
	// Each call flushes, so data reaches the file even if finishWriting is never called.
	outputStream.flush();
    }

    /**
     * 
     * Escreve o array de bytes no arquivo.
     * 
     * @param b Array de bytes a ser escrito no arquivo.
     * @throws FileNotFoundException Se houver algum erro ao encontrar o arquivo para escrita, nenhum arquivo encontrado,
     *                               por exemplo.
     * @throws IOException           Algum erro de IO.
     */
    public void write(byte[] b) throws FileNotFoundException, IOException {
	if (outputStream == null) {
	    startWriting();
	}
	outputStream.write(b);
	outputStream.flush();
    }

    /**
     * 
     * Escreve a string no arquivo.
     * 
     * @param str String a ser escrita no arquivo.
     * @throws IOException Algum erro de IO.
     */
    public void write(String str) throws IOException {
	// Encoded with the current charset, so setCharset must be called before writing to take
	// effect.
	write(str.getBytes(charset));
    }

    public void writeFully(byte[] bytes) throws FileNotFoundException, IOException {
	// This path uses its own stream, separate from the field, and always replaces the file
	// contents.
	try (FileOutputStream output = new FileOutputStream(file); BufferedOutputStream outputStream = new BufferedOutputStream(output, bufferSize)) {
	    outputStream.write(bytes);
	    outputStream.flush();
	}
    }

    /**
     * 
     * Lê todo o conteúdo do arquivo e retorna como um array de bytes.
     * 
     * @return Bytes lidos do arquivo.
     * @throws FileNotFoundException Se houver algum erro ao encontrar o arquivo para leitura, nenhum arquivo encontrado,
     *                               por exemplo.
     * @throws IOException           Algum erro de IO.
     */
    public byte[] readFully() throws FileNotFoundException, IOException {
	try (FileInputStream input = new FileInputStream(file); BufferedInputStream inputStream = new BufferedInputStream(input, bufferSize)) {
	    // The array is sized from the stream's available() count at open time, and one read call
	    // fills it.
	    byte[] buffer = new byte[inputStream.available()];
	    inputStream.read(buffer);
	    return buffer;
	}
    }

    /**
     * 
     * Lê todo o conteúdo do arquivo escolhido e retorna como um array de bytes.
     * 
     * @param file Arquivo que terá o conteúdo lido e retornado como bytes.
     * @return Bytes lidos do arquivo.
     * @throws FileNotFoundException Se houver algum erro ao encontrar o arquivo para leitura, nenhum arquivo encontrado,
     *                               por exemplo.
     * @throws IOException           Algum erro de IO.
     */
    public static byte[] readFully(File file) throws FileNotFoundException, IOException {
	try (FileInputStream input = new FileInputStream(file); BufferedInputStream inputStream = new BufferedInputStream(input, 8192)) {
	    byte[] buffer = new byte[inputStream.available()];
	    inputStream.read(buffer);
	    return buffer;
	}
    }

    /**
     * 
     * Deleta o arquivo manipulado pelo utilitário.
     */
    public void delete() {
	delete(file);
    }

    private void delete(File file) {
	File[] files = file.listFiles();
	// Directories are emptied depth-first, because File.delete only removes an empty directory.
	if (files != null) { // null when the file is not a directory
	    for (File f : files) {
		delete(f);
	    }
	}
	// Failures are ignored; a file that cannot be deleted stays in place and nothing is raised.
	file.delete();
    }

    public void addProgressListener(ProgressListener listener) {
	progressListeners.add(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
	progressListeners.remove(listener);
    }

    /**
     * Returns the live list, so changes through it act on the listeners this instance fires.
     */
    public List<ProgressListener> getProgressListeners() {
	return progressListeners;
    }

    /**
     * 
     * Copia os dados da entrada de bytes para o arquivo escolhbido.
     * 
     * @param input InputStream que terá os bytes lidos para copiar para o arquivo.
     * @param close Fechar o inputstream após ler todos os seus dados. Esteja certo sobre a necessidade de usar esta
     *              opção.
     * @return Quantidade de bytes copiados.
     * @throws IOException Algum erro de IO.
     */
    public int copyFrom(InputStream input, boolean close) throws IOException {
	// The loop copies through one buffer per read and reports progress after each chunk.
	byte[] buffer = new byte[bufferSize];
	int readed = input.read(buffer);
	int byteCount = 0;
	while (readed != -1) {
	    byteCount += readed;
	    // A short read is trimmed so that write(byte[]) writes only the bytes actually read. For
	    // example, 5000 bytes with an 8192 buffer gives one 5000-byte write.
	    if (readed < bufferSize) {
		buffer = Arrays.copyOf(buffer, readed);
	    }
	    // The first chunk opens the output stream, which truncates any existing file content.
	    write(buffer);

	    // Listeners get the size of this chunk, not the running total.
	    fireListeners(buffer.length);

	    // A fresh buffer is needed because the previous one may have been replaced by a shorter
	    // copy.
	    buffer = new byte[bufferSize];
	    readed = input.read(buffer);
	}
	// The output is always closed when the copy completes; the input is closed only when close is
	// true.
	finishWriting();
	if (close) {
	    input.close();
	}
	return byteCount;
    }

    private void fireListeners(int writedByteCount) {
	for (ProgressListener p : progressListeners) {
	    // Each listener is isolated, so one that throws does not stop the other listeners or the
	    // copy.
	    try {
		p.afterTask(new ProgressEvent(writedByteCount));
	    } catch (Exception ignore) {
	    }
	}
    }

    public static File getRootDirectory() {
	String userDir = System.getProperty("user.dir");
	String OS = System.getProperty("os.name");

	File file = null;

	// On Mac the user's home directory is returned. Elsewhere the working directory is walked up
	// to its filesystem root, for example /home/u/app gives / and C:\app gives C:\.
	if (OS != null && OS.indexOf("Mac") > -1) {
	    System.out.println("ITS MAC!!!!!");
	    userDir = System.getProperty("user.home");
	    file = new File(userDir);
	} else {
	    System.out.println("ITS WINDOWS OR LINUX!!!!!");
	    file = new File(userDir);
	    while (file.getParentFile() != null) {
		file = file.getParentFile();
	    }
	}

	System.out.println("getRootDirectory " + file);

	return file;
    }

    /**
     * 
     * Lê todo o conteúdo do arquivo e retorna como uma string.
     * 
     * @return String contendo todo o texto conteúdo no arquivo.
     * @throws FileNotFoundException
     * @throws IOException
     */
    public String readAsText() throws FileNotFoundException, IOException {

	StringBuilder textReaded = new StringBuilder();

	// The explicit close calls after the try block run only when reading succeeds.
	FileInputStream fInput = new FileInputStream(file);

	InputStreamReader iReader = new InputStreamReader(fInput, charset);
	try (BufferedReader reader = new BufferedReader(iReader);) {
	    String line = reader.readLine();
	    while (line != null) {
		// Lines are joined with "\n" and no trailing newline is added, so CRLF input comes back
		// with LF separators.
		if (textReaded.length() > 0) {
		    textReaded.append("\n");
		}

		textReaded.append(line);

		line = reader.readLine();
	    }
	    reader.close();
	}

	iReader.close();
	fInput.close();

	return textReaded.toString();
    }

    /**
     * Returns null when the lock is held elsewhere or any error occurs. The RandomAccessFile stays
     * open while the lock is held.
     */
    public static FileLock lockFile(File file) {
	FileLock lock = null;
	try {
	    RandomAccessFile rdFile = new RandomAccessFile(file, "rw");
	    lock = rdFile.getChannel().tryLock();
	} catch (Exception e) {

	}
	return lock;
    }

    public static Optional<Path> findFileWithContainsName(String directory, String name) throws IOException {
	// Searches at most 100 directory levels deep and matches any substring of the entry name,
	// directories included. The stream from Files.find is not closed here.
	return Files.find(Paths.get(directory), 100, (path, basicFileAttributes) -> {
	    File file = path.toFile();
	    if (file.getName().indexOf(name) > -1)
		return true;
	    return false;
	}).findFirst();
    }

    public static void copyFile(File source, File dest) throws IOException {
	try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
	    byte[] buf = new byte[1024];
	    int length;
	    // Copies in 1 KB chunks until read returns -1, overwriting dest.
	    while ((length = in.read(buf)) > 0)
		out.write(buf, 0, length);
	}
    }

}
