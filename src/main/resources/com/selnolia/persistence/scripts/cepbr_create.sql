-- Local CEP database (cities, neighbourhoods and streets); the rows are loaded per state from
-- cepbr_<uf>.sql by CepBrServiceImp.insertAllCepBr.

CREATE TABLE cepbr_cidade (
	id_cidade INT NOT NULL PRIMARY KEY,
	cidade VARCHAR,
	uf VARCHAR(2)
);

CREATE INDEX cepbr_cidade_uf ON cepbr_cidade (uf);

CREATE TABLE cepbr_bairro (
	id_bairro INT NOT NULL PRIMARY KEY,
	bairro VARCHAR,
	id_cidade INT
);

CREATE TABLE cepbr_endereco (
	cep VARCHAR(8) NOT NULL PRIMARY KEY,
	logradouro VARCHAR,
	tipo_logradouro VARCHAR,
	complemento VARCHAR,
	id_cidade INT,
	id_bairro INT
);

CREATE INDEX cepbr_endereco_cidade ON cepbr_endereco (id_cidade);
