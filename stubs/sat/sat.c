/*
 * Stand-in for the SAT device library, not the real one.
 *
 * A shared library (libsat_v3_0_0_3_x64.so) that exports the functions SATLibMap declares, cdecl,
 * each returning a char* that stays valid until the next call. EnviarDadosVenda builds a CF-e from
 * the "dados de venda" XML it receives; CancelarUltimaVenda builds a CFeCanc for the last sale it
 * issued. The other functions answer status strings built from their arguments. There is no SEFAZ
 * and no certificate here: assinaturaQRCODE is filler derived from the QR data, not a signature,
 * and the CF-e carries no Signature element.
 *
 * Device state (activation code, cUF, activated CNPJ, last nCFe, blocked flag, last sale) is kept
 * in the file SAT_STUB_STATE (default /tmp/sat_stub_state), re-read on every call, so numbering
 * and "last sale" survive a restart of the program. Without a state file the activation code is
 * SAT_STUB_CODE (default 12345678) and cUF SAT_STUB_CUF (default 35). Serial number: SAT_STUB_SERIE
 * (default 900000001); tpAmb: SAT_STUB_TPAMB (default 2). The taxpayer data a real device gets at
 * activation fill emit when the request lacks them: SAT_STUB_XNOME, SAT_STUB_XFANT, SAT_STUB_XLGR,
 * SAT_STUB_NRO, SAT_STUB_XBAIRRO, SAT_STUB_XMUN, SAT_STUB_CEP, SAT_STUB_CREGTRIB.
 *
 * Build: stubs/sat/build.sh [output directory, default /opdv/application]
 */
#include <ctype.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define API __attribute__((visibility("default")))

/* ---------- growable string ---------- */

typedef struct { char *p; size_t n, cap; } sb;

static void sb_addn(sb *b, const char *s, size_t len) {
	if (b->n + len + 1 > b->cap) {
		size_t cap = b->cap ? b->cap : 1024;
		while (cap < b->n + len + 1) cap *= 2;
		char *p = realloc(b->p, cap);
		if (!p) return;
		b->p = p;
		b->cap = cap;
	}
	memcpy(b->p + b->n, s, len);
	b->n += len;
	b->p[b->n] = 0;
}

static void sb_add(sb *b, const char *s) { sb_addn(b, s, strlen(s)); }

static void sb_fmt(sb *b, const char *fmt, ...) {
	char tmp[512];
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(tmp, sizeof tmp, fmt, ap);
	va_end(ap);
	if (n < 0) return;
	if ((size_t) n < sizeof tmp) { sb_addn(b, tmp, n); return; }
	char *big = malloc(n + 1);
	if (!big) return;
	va_start(ap, fmt);
	vsnprintf(big, n + 1, fmt, ap);
	va_end(ap);
	sb_addn(b, big, n);
	free(big);
}

/* ---------- tiny XML scanning (no namespaces, no nesting of same-named elements) ---------- */

typedef struct { const char *s, *e; } span;

static const char *find(const char *s, const char *e, const char *needle) {
	size_t n = strlen(needle);
	for (; s && s + n <= e; s++)
		if (*s == *needle && !memcmp(s, needle, n)) return s;
	return NULL;
}

/* First element <name ...> in 'in': its content, opening tag and whole extent. */
static int elem(span in, const char *name, span *inner, span *tag, span *whole) {
	size_t nl = strlen(name);
	const char *p = in.s;
	while (p && (p = find(p, in.e, "<")) != NULL) {
		const char *after = p + 1 + nl;
		if (after < in.e && !strncmp(p + 1, name, nl) && (*after == '>' || *after == '/' || isspace((unsigned char) *after))) {
			const char *gt = memchr(p, '>', in.e - p);
			if (!gt) return 0;
			span in_ = { gt + 1, gt + 1 }, wh = { p, gt + 1 };
			if (gt[-1] != '/') {
				char close[64];
				snprintf(close, sizeof close, "</%s>", name);
				const char *c = find(gt + 1, in.e, close);
				if (!c) return 0;
				in_.e = c;
				wh.e = c + strlen(close);
			}
			if (inner) *inner = in_;
			if (tag) { tag->s = p; tag->e = gt + 1; }
			if (whole) *whole = wh;
			return 1;
		}
		p++;
	}
	return 0;
}

/* Trimmed text of child 'name' into buf; 0 when the child is absent. */
static int text(span in, const char *name, char *buf, size_t len) {
	span c;
	buf[0] = 0;
	if (!elem(in, name, &c, NULL, NULL)) return 0;
	while (c.s < c.e && isspace((unsigned char) *c.s)) c.s++;
	while (c.e > c.s && isspace((unsigned char) c.e[-1])) c.e--;
	size_t n = (size_t) (c.e - c.s) < len - 1 ? (size_t) (c.e - c.s) : len - 1;
	memcpy(buf, c.s, n);
	buf[n] = 0;
	return 1;
}

static int attr(span tag, const char *name, char *buf, size_t len) {
	char pat[64];
	snprintf(pat, sizeof pat, " %s=\"", name);
	const char *p = find(tag.s, tag.e, pat);
	buf[0] = 0;
	if (!p) return 0;
	p += strlen(pat);
	const char *q = memchr(p, '"', tag.e - p);
	if (!q) return 0;
	size_t n = (size_t) (q - p) < len - 1 ? (size_t) (q - p) : len - 1;
	memcpy(buf, p, n);
	buf[n] = 0;
	return 1;
}

/* Copies <name>text</name> from 'in' when present. */
static void copy_child(sb *out, span in, const char *name) {
	char v[1024];
	if (text(in, name, v, sizeof v)) sb_fmt(out, "<%s>%s</%s>", name, v, name);
}

static int digits(const char *s, size_t n) {
	if (strlen(s) != n) return 0;
	for (; *s; s++) if (!isdigit((unsigned char) *s)) return 0;
	return 1;
}

/* ---------- numbers: decimal text <-> scaled integers ---------- */

static int dec(const char *s, int scale, long long *out) {
	long long v = 0;
	int frac = -1, any = 0;
	for (; *s; s++) {
		if (*s == '.' && frac < 0) { frac = 0; continue; }
		if (!isdigit((unsigned char) *s)) return 0;
		any = 1;
		if (frac >= 0) {
			if (frac == scale) { if (*s != '0') return 0; continue; }
			frac++;
		}
		v = v * 10 + (*s - '0');
		if (v > 100000000000LL) return 0;
	}
	for (int f = frac < 0 ? 0 : frac; f < scale; f++) v *= 10;
	*out = v;
	return any;
}

static const char *money(char *buf, long long cents) {
	sprintf(buf, "%lld.%02lld", cents / 100, cents % 100);
	return buf;
}

static long long div_round(__int128 a, long long b) { return (long long) ((a + b / 2) / b); }

/* ---------- base64, check digit, filler ---------- */

static void b64(sb *out, const unsigned char *d, size_t n) {
	static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	char q[4];
	for (size_t i = 0; i < n; i += 3) {
		unsigned v = d[i] << 16 | (i + 1 < n ? d[i + 1] << 8 : 0) | (i + 2 < n ? d[i + 2] : 0);
		q[0] = t[v >> 18 & 63];
		q[1] = t[v >> 12 & 63];
		q[2] = i + 1 < n ? t[v >> 6 & 63] : '=';
		q[3] = i + 2 < n ? t[v & 63] : '=';
		sb_addn(out, q, 4);
	}
}

static uint64_t fnv(const char *s, uint64_t h) {
	for (; *s; s++) h = (h ^ (unsigned char) *s) * 1099511628211ULL;
	return h;
}

/* Mod-11 check digit of the access key, weights 2..9 from the right. */
static char dv11(const char *d, int n) {
	int w = 2, sum = 0;
	for (int i = n - 1; i >= 0; i--) {
		sum += (d[i] - '0') * w;
		w = w == 9 ? 2 : w + 1;
	}
	int r = sum % 11;
	return r < 2 ? '0' : (char) ('0' + 11 - r);
}

/* 256 bytes derived from the QR data, base64: the size of a real RSA-2048 signature, but not one. */
static void qr_filler(sb *out, const char *qrdata) {
	unsigned char bytes[256];
	uint64_t x = fnv(qrdata, 1469598103934665603ULL);
	for (int i = 0; i < 256; i++) {
		x += 0x9E3779B97F4A7C15ULL;
		uint64_t z = x;
		z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
		z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
		bytes[i] = (unsigned char) (z ^ (z >> 31));
	}
	b64(out, bytes, sizeof bytes);
}

/* ---------- device state ---------- */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct {
	char code[64];
	char cnpj[16];      /* taxpayer CNPJ set by AtivarSAT, "" = any */
	int cuf;
	long ncfe;          /* last nCFe used */
	int blocked;
	char lastkey[64];   /* 44 digits of the last sale, "" = none (or already cancelled) */
	char *lastcfe;      /* XML of the last sale */
} st;

static char *reply;        /* answer of the current call */
static int last_session;   /* last session answered, for ConsultarUltimaSessaoFiscal */
static char *last_reply;

static const char *env(const char *name, const char *def) {
	const char *v = getenv(name);
	return v && *v ? v : def;
}

static const char *state_path(void) { return env("SAT_STUB_STATE", "/tmp/sat_stub_state"); }

static void load_state(void) {
	snprintf(st.code, sizeof st.code, "%s", env("SAT_STUB_CODE", "12345678"));
	st.cuf = atoi(env("SAT_STUB_CUF", "35"));
	st.cnpj[0] = 0;
	st.ncfe = 0;
	st.blocked = 0;
	st.lastkey[0] = 0;
	free(st.lastcfe);
	st.lastcfe = NULL;

	FILE *f = fopen(state_path(), "rb");
	if (!f) return;
	sb all = { 0 };
	char buf[4096];
	size_t n;
	while ((n = fread(buf, 1, sizeof buf, f)) > 0) sb_addn(&all, buf, n);
	fclose(f);
	for (char *line = all.p, *nl; line && *line; line = nl ? nl + 1 : NULL) {
		nl = strchr(line, '\n');
		if (nl) *nl = 0;
		if (!strncmp(line, "code=", 5)) snprintf(st.code, sizeof st.code, "%s", line + 5);
		else if (!strncmp(line, "cnpj=", 5)) snprintf(st.cnpj, sizeof st.cnpj, "%s", line + 5);
		else if (!strncmp(line, "cuf=", 4)) st.cuf = atoi(line + 4);
		else if (!strncmp(line, "ncfe=", 5)) st.ncfe = atol(line + 5);
		else if (!strncmp(line, "blocked=", 8)) st.blocked = atoi(line + 8);
		else if (!strncmp(line, "lastkey=", 8)) snprintf(st.lastkey, sizeof st.lastkey, "%s", line + 8);
		else if (!strncmp(line, "lastcfe=", 8)) st.lastcfe = strdup(line + 8);
	}
	free(all.p);
}

static void save_state(void) {
	char tmp[4096];
	snprintf(tmp, sizeof tmp, "%s.tmp", state_path());
	FILE *f = fopen(tmp, "wb");
	if (!f) return;
	fprintf(f, "code=%s\ncnpj=%s\ncuf=%d\nncfe=%ld\nblocked=%d\nlastkey=%s\nlastcfe=%s\n", st.code, st.cnpj,
			st.cuf, st.ncfe, st.blocked, st.lastkey, st.lastcfe ? st.lastcfe : "");
	fclose(f);
	rename(tmp, state_path());
}

static void begin(void) {
	pthread_mutex_lock(&lock);
	load_state();
}

/* Keeps the answer until the next call and remembers it under its session number. */
static char *finish(int session, sb *out, int keep) {
	free(reply);
	reply = out->p ? out->p : strdup("");
	if (keep) {
		free(last_reply);
		last_reply = strdup(reply);
		last_session = session;
	}
	pthread_mutex_unlock(&lock);
	return reply;
}

static char *answer(int session, const char *fmt, ...) {
	sb out = { 0 };
	char tmp[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(tmp, sizeof tmp, fmt, ap);
	va_end(ap);
	sb_fmt(&out, "%06d|%s", session, tmp);
	return finish(session, &out, 1);
}

static int code_ok(const char *code) { return code && !strcmp(code, st.code); }

static void serie(char out[10]) {
	char d[32] = "";
	size_t n = 0;
	for (const char *s = env("SAT_STUB_SERIE", "900000001"); *s && n < sizeof d - 1; s++)
		if (isdigit((unsigned char) *s)) d[n++] = *s;
	d[n] = 0;
	snprintf(out, 10, "%09ld", atol(n > 9 ? d + n - 9 : d));
}

/* ---------- CF-e building ---------- */

typedef struct {
	char key[64];      /* 44 digits */
	char ncfe[8];
	char stamp[16];    /* AAAAMMDDHHMMSS */
	char total[32];    /* vCFe */
	char doc[24];      /* dest CPF/CNPJ or "" */
	sb qrsig;
} sale;

static void key_for(sale *r, const struct tm *t, const char *cnpj, long ncfe, uint64_t seed) {
	char ser[10];
	serie(ser);
	snprintf(r->key, sizeof r->key, "%02d%02d%02d%.14s59%s%06ld%06ld", st.cuf % 100, t->tm_year % 100,
			t->tm_mon + 1, cnpj, ser, ncfe % 1000000, (long) (seed % 1000000));
	r->key[43] = dv11(r->key, 43);
	r->key[44] = 0;
	snprintf(r->ncfe, sizeof r->ncfe, "%06ld", ncfe);
	strftime(r->stamp, sizeof r->stamp, "%Y%m%d%H%M%S", t);
}

/* <ide> of the issued document; the software house data comes from the request's ide. */
static void write_ide(sb *x, sale *r, span ide, const char *dEmi, const char *hEmi, const char *qrdata) {
	char ser[10], v[512];
	serie(ser);
	sb_fmt(x, "<ide><cUF>%.2s</cUF><cNF>%.6s</cNF><mod>59</mod><nserieSAT>%s</nserieSAT><nCFe>%s</nCFe>",
			r->key, r->key + 37, ser, r->ncfe);
	sb_fmt(x, "<dEmi>%s</dEmi><hEmi>%s</hEmi><cDV>%c</cDV><tpAmb>%s</tpAmb>", dEmi, hEmi, r->key[43],
			env("SAT_STUB_TPAMB", "2"));
	copy_child(x, ide, "CNPJ");
	copy_child(x, ide, "signAC");
	qr_filler(&r->qrsig, qrdata);
	sb_fmt(x, "<assinaturaQRCODE>%s</assinaturaQRCODE>", r->qrsig.p);
	text(ide, "numeroCaixa", v, sizeof v);
	sb_fmt(x, "<numeroCaixa>%s</numeroCaixa></ide>", v);
}

/* <emit>: the request's values, completed with the taxpayer data the device holds. */
static void write_emit(sb *x, span emit) {
	char cnpj[32], v[512];
	text(emit, "CNPJ", cnpj, sizeof cnpj);
	sb_fmt(x, "<emit><CNPJ>%s</CNPJ>", cnpj);
	if (!text(emit, "xNome", v, sizeof v)) snprintf(v, sizeof v, "%s", env("SAT_STUB_XNOME", ""));
	if (!*v) snprintf(v, sizeof v, "CONTRIBUINTE %s", cnpj);
	sb_fmt(x, "<xNome>%s</xNome>", v);
	if (!text(emit, "xFant", v, sizeof v)) snprintf(v, sizeof v, "%s", env("SAT_STUB_XFANT", ""));
	if (*v) sb_fmt(x, "<xFant>%s</xFant>", v);
	span ender;
	if (elem(emit, "enderEmit", NULL, NULL, &ender)) {
		sb_addn(x, ender.s, ender.e - ender.s);
	} else {
		sb_fmt(x, "<enderEmit><xLgr>%s</xLgr><nro>%s</nro><xBairro>%s</xBairro><xMun>%s</xMun><CEP>%s</CEP></enderEmit>",
				env("SAT_STUB_XLGR", "ENDERECO NAO INFORMADO"), env("SAT_STUB_NRO", "SN"),
				env("SAT_STUB_XBAIRRO", "CENTRO"), env("SAT_STUB_XMUN", "SAO PAULO"), env("SAT_STUB_CEP", "01001000"));
	}
	copy_child(x, emit, "IE");
	copy_child(x, emit, "IM");
	if (!text(emit, "cRegTrib", v, sizeof v)) snprintf(v, sizeof v, "%s", env("SAT_STUB_CREGTRIB", "3"));
	sb_fmt(x, "<cRegTrib>%s</cRegTrib>", v);
	copy_child(x, emit, "cRegTribISSQN");
	copy_child(x, emit, "indRatISSQN");
	sb_add(x, "</emit>");
}

/* Copies the imposto content, replacing any vICMS/vPIS/vCOFINS with the computed ones. */
static void write_imposto(sb *x, span imp, long long vICMS, long long vPIS, long long vCOFINS, int hasICMS,
		int hasPIS, int hasCOFINS) {
	static const char *drop[] = { "<vICMS>", "<vPIS>", "<vCOFINS>" };
	char m[32];
	sb_add(x, "<imposto>");
	for (const char *p = imp.s; p < imp.e;) {
		int skipped = 0;
		for (int i = 0; i < 3 && !skipped; i++) {
			size_t n = strlen(drop[i]);
			if (p + n <= imp.e && !memcmp(p, drop[i], n)) {
				char close[16];
				snprintf(close, sizeof close, "</%s", drop[i] + 1);
				const char *c = find(p, imp.e, close);
				p = c ? c + strlen(close) : imp.e;
				skipped = 1;
			}
		}
		if (skipped) continue;
		if (hasICMS && !strncmp(p, "</pICMS>", 8)) { sb_fmt(x, "</pICMS><vICMS>%s</vICMS>", money(m, vICMS)); p += 8; }
		else if (hasPIS && !strncmp(p, "</pPIS>", 7)) { sb_fmt(x, "</pPIS><vPIS>%s</vPIS>", money(m, vPIS)); p += 7; }
		else if (hasCOFINS && !strncmp(p, "</pCOFINS>", 10)) { sb_fmt(x, "</pCOFINS><vCOFINS>%s</vCOFINS>", money(m, vCOFINS)); p += 10; }
		else sb_addn(x, p++, 1);
	}
	sb_add(x, "</imposto>");
}

/* Builds the CF-e for a sale; returns NULL or the rejection text. */
static const char *build_sale(const char *in, long ncfe, sale *r, sb *x) {
	span all = { in, in + strlen(in) }, cfe, infTag, inf, ide, emit, dest, total, pgto, d;
	char v[1024], m1[32], m2[32];

	if (!elem(all, "CFe", &cfe, NULL, NULL) || !elem(cfe, "infCFe", &inf, &infTag, NULL))
		return "Rejeicao: XML de entrada sem CFe/infCFe";
	if (!elem(inf, "ide", &ide, NULL, NULL)) return "Rejeicao: grupo ide ausente";
	if (!text(ide, "CNPJ", v, sizeof v) || !digits(v, 14)) return "Rejeicao: CNPJ da Software House invalido";
	if (!text(ide, "signAC", v, sizeof v) || !*v) return "Rejeicao: assinatura do AC (signAC) ausente";
	if (!text(ide, "numeroCaixa", v, sizeof v) || !digits(v, 3)) return "Rejeicao: numeroCaixa deve ter 3 digitos";
	if (!elem(inf, "emit", &emit, NULL, NULL)) return "Rejeicao: grupo emit ausente";
	char cnpj[32];
	if (!text(emit, "CNPJ", cnpj, sizeof cnpj) || !digits(cnpj, 14)) return "Rejeicao: CNPJ do emitente invalido";
	if (*st.cnpj && strcmp(cnpj, st.cnpj)) return "Rejeicao: CNPJ do emitente difere do contribuinte ativado";
	if (!text(emit, "IE", v, sizeof v) || !*v) return "Rejeicao: IE do emitente ausente";
	if (!elem(inf, "pgto", &pgto, NULL, NULL)) return "Rejeicao: grupo pgto ausente";

	time_t now = time(NULL);
	struct tm t;
	localtime_r(&now, &t);
	char dEmi[16], hEmi[16];
	strftime(dEmi, sizeof dEmi, "%Y%m%d", &t);
	strftime(hEmi, sizeof hEmi, "%H%M%S", &t);

	/* items */
	sb dets = { 0 };
	long long sProd = 0, sDesc = 0, sOutro = 0, sICMS = 0, sPIS = 0, sCOFINS = 0, sItem = 0;
	int count = 0;
	span cur = inf, prodTag, detTag, prod, imp, whole;
	while (elem(cur, "det", &d, &detTag, &whole)) {
		cur.s = whole.e;
		count++;
		if (!elem(d, "prod", &prod, &prodTag, NULL)) { free(dets.p); return "Rejeicao: det sem grupo prod"; }
		long long q, u, desc = 0, outro = 0;
		char regra[8] = "A";
		if (!text(prod, "cProd", v, sizeof v) || !*v || !text(prod, "xProd", v, sizeof v) || !*v
				|| !text(prod, "CFOP", v, sizeof v) || !digits(v, 4) || !text(prod, "uCom", v, sizeof v) || !*v) {
			free(dets.p);
			return "Rejeicao: item sem cProd, xProd, CFOP ou uCom validos";
		}
		if (!text(prod, "qCom", v, sizeof v) || !dec(v, 4, &q) || q <= 0) { free(dets.p); return "Rejeicao: qCom invalida"; }
		if (!text(prod, "vUnCom", v, sizeof v) || !dec(v, 3, &u)) { free(dets.p); return "Rejeicao: vUnCom invalido"; }
		if (text(prod, "vDesc", v, sizeof v) && !dec(v, 2, &desc)) { free(dets.p); return "Rejeicao: vDesc invalido"; }
		if (text(prod, "vOutro", v, sizeof v) && !dec(v, 2, &outro)) { free(dets.p); return "Rejeicao: vOutro invalido"; }
		text(prod, "indRegra", regra, sizeof regra);
		/* q has 4 decimals and u 3, so q*u has 7: down to cents, truncated for indRegra T */
		long long vProd = regra[0] == 'T' ? (long long) ((__int128) q * u / 100000) : div_round((__int128) q * u, 100000);
		long long vItem = vProd - desc + outro;
		if (vItem < 0) { free(dets.p); return "Rejeicao: desconto maior que o valor do item"; }

		long long pICMS = 0, pPIS = 0, pCOFINS = 0, vBC, vICMS = 0, vPIS = 0, vCOFINS = 0;
		int hasICMS = 0, hasPIS = 0, hasCOFINS = 0;
		span grp;
		int hasImp = elem(d, "imposto", &imp, NULL, NULL);
		if (hasImp && text(imp, "pICMS", v, sizeof v) && dec(v, 2, &pICMS)) {
			hasICMS = 1;
			vICMS = div_round((__int128) vItem * pICMS, 10000);
		}
		if (hasImp && elem(imp, "PIS", &grp, NULL, NULL) && text(grp, "pPIS", v, sizeof v) && dec(v, 4, &pPIS)) {
			hasPIS = 1;
			if (!(text(grp, "vBC", v, sizeof v) && dec(v, 2, &vBC))) vBC = vItem;
			vPIS = div_round((__int128) vBC * pPIS, 10000);
		}
		if (hasImp && elem(imp, "COFINS", &grp, NULL, NULL) && text(grp, "pCOFINS", v, sizeof v) && dec(v, 4, &pCOFINS)) {
			hasCOFINS = 1;
			if (!(text(grp, "vBC", v, sizeof v) && dec(v, 2, &vBC))) vBC = vItem;
			vCOFINS = div_round((__int128) vBC * pCOFINS, 10000);
		}

		if (!attr(detTag, "nItem", v, sizeof v)) snprintf(v, sizeof v, "%d", count);
		sb_fmt(&dets, "<det nItem=\"%s\"><prod>", v);
		copy_child(&dets, prod, "cProd");
		copy_child(&dets, prod, "cEAN");
		copy_child(&dets, prod, "xProd");
		copy_child(&dets, prod, "NCM");
		copy_child(&dets, prod, "CEST");
		copy_child(&dets, prod, "CFOP");
		copy_child(&dets, prod, "uCom");
		copy_child(&dets, prod, "qCom");
		copy_child(&dets, prod, "vUnCom");
		sb_fmt(&dets, "<vProd>%s</vProd><indRegra>%s</indRegra>", money(m1, vProd), regra);
		if (desc) sb_fmt(&dets, "<vDesc>%s</vDesc>", money(m1, desc));
		if (outro) sb_fmt(&dets, "<vOutro>%s</vOutro>", money(m1, outro));
		sb_fmt(&dets, "<vItem>%s</vItem></prod>", money(m1, vItem));
		if (hasImp) write_imposto(&dets, imp, vICMS, vPIS, vCOFINS, hasICMS, hasPIS, hasCOFINS);
		else sb_add(&dets, "<imposto></imposto>");
		sb_add(&dets, "</det>");

		sProd += vProd; sDesc += desc; sOutro += outro; sItem += vItem;
		sICMS += vICMS; sPIS += vPIS; sCOFINS += vCOFINS;
	}
	if (!count) { free(dets.p); return "Rejeicao: CF-e sem itens (det)"; }

	/* payments */
	sb mps = { 0 };
	long long paid = 0;
	int nmp = 0;
	cur = pgto;
	span mp;
	while (elem(cur, "MP", &mp, NULL, &whole)) {
		cur.s = whole.e;
		long long val;
		char cmp[8];
		if (!text(mp, "cMP", cmp, sizeof cmp) || !digits(cmp, 2) || !text(mp, "vMP", v, sizeof v) || !dec(v, 2, &val)) {
			free(dets.p); free(mps.p);
			return "Rejeicao: meio de pagamento (cMP/vMP) invalido";
		}
		sb_fmt(&mps, "<MP><cMP>%s</cMP><vMP>%s</vMP>", cmp, money(m1, val));
		copy_child(&mps, mp, "cAdmC");
		sb_add(&mps, "</MP>");
		paid += val;
		nmp++;
	}
	if (!nmp) { free(dets.p); free(mps.p); return "Rejeicao: nenhum meio de pagamento informado"; }
	if (paid < sItem) { free(dets.p); free(mps.p); return "Rejeicao: total dos pagamentos menor que o valor do CF-e"; }

	/* key, then the document */
	snprintf(r->total, sizeof r->total, "%s", money(m1, sItem));
	r->doc[0] = 0;
	int hasDest = elem(inf, "dest", &dest, NULL, NULL);
	if (hasDest && !text(dest, "CPF", r->doc, sizeof r->doc)) text(dest, "CNPJ", r->doc, sizeof r->doc);
	key_for(r, &t, cnpj, ncfe, fnv(in, fnv(r->stamp, 1469598103934665603ULL)));

	sb qr = { 0 };
	sb_fmt(&qr, "%s|%s%s|%s|%s", r->key, dEmi, hEmi, r->total, r->doc);

	char ver[32];
	if (!attr(infTag, "versaoDadosEnt", ver, sizeof ver)) strcpy(ver, "0.08");
	sb_fmt(x, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CFe><infCFe Id=\"CFe%s\" versao=\"0.08\" versaoDadosEnt=\"%s\" versaoSB=\"010000\">",
			r->key, ver);
	write_ide(x, r, ide, dEmi, hEmi, qr.p);
	write_emit(x, emit);
	if (hasDest) { sb_add(x, "<dest>"); sb_addn(x, dest.s, dest.e - dest.s); sb_add(x, "</dest>"); }
	else sb_add(x, "<dest></dest>");
	sb_add(x, dets.p);
	sb_fmt(x, "<total><ICMSTot><vICMS>%s</vICMS><vProd>%s</vProd>", money(m1, sICMS), money(m2, sProd));
	sb_fmt(x, "<vDesc>%s</vDesc><vPIS>%s</vPIS>", money(m1, sDesc), money(m2, sPIS));
	sb_fmt(x, "<vCOFINS>%s</vCOFINS><vPISST>0.00</vPISST><vCOFINSST>0.00</vCOFINSST>", money(m1, sCOFINS));
	sb_fmt(x, "<vOutro>%s</vOutro></ICMSTot><vCFe>%s</vCFe>", money(m1, sOutro), r->total);
	if (elem(inf, "total", &total, NULL, NULL)) copy_child(x, total, "vCFeLei12741");
	sb_fmt(x, "</total><pgto>%s<vTroco>%s</vTroco></pgto>", mps.p, money(m1, paid - sItem));
	span adic;
	if (elem(inf, "infAdic", NULL, NULL, &adic)) sb_addn(x, adic.s, adic.e - adic.s);
	sb_add(x, "</infCFe></CFe>");
	free(dets.p);
	free(mps.p);
	free(qr.p);
	return NULL;
}

/* Sale reply: numeroSessao|EEEEE|CCCC|mensagem|cod|mensagemSEFAZ|CF-e base64|timeStamp|chave|vCFe|CPF/CNPJ|assinaturaQRCODE */
static void sale_reply(sb *out, int session, const char *code, const char *msg, sale *r, sb *xml) {
	sb_fmt(out, "%06d|%s|0000|%s|||", session, code, msg);
	b64(out, (const unsigned char *) xml->p, xml->n);
	sb_fmt(out, "|%s|CFe%s|%s|%s|%s", r->stamp, r->key, r->total, r->doc, r->qrsig.p);
}

/* ---------- exported functions (SATLibMap) ---------- */

API char *EnviarDadosVenda(int numeroSessao, const char *codigoDeAtivacao, const char *dadosVenda) {
	begin();
	if (!code_ok(codigoDeAtivacao)) return answer(numeroSessao, "06001|0000|Codigo de ativacao invalido||");
	if (st.blocked) return answer(numeroSessao, "06006|0000|SAT bloqueado pelo contribuinte||");
	sale r = { 0 };
	sb xml = { 0 };
	long n = st.ncfe % 999999 + 1;
	const char *err = build_sale(dadosVenda ? dadosVenda : "", n, &r, &xml);
	if (err) {
		free(xml.p);
		free(r.qrsig.p);
		return answer(numeroSessao, "06010|1999|%s||", err);
	}
	st.ncfe = n;
	snprintf(st.lastkey, sizeof st.lastkey, "%s", r.key);
	free(st.lastcfe);
	st.lastcfe = strdup(xml.p);
	save_state();
	sb out = { 0 };
	sale_reply(&out, numeroSessao, "06000", "Emitido com sucesso + conteudo notas.", &r, &xml);
	free(xml.p);
	free(r.qrsig.p);
	return finish(numeroSessao, &out, 1);
}

API char *CancelarUltimaVenda(int numeroSessao, const char *codigoDeAtivacao, const char *chave, const char *dadosCancelamento) {
	begin();
	if (!code_ok(codigoDeAtivacao)) return answer(numeroSessao, "07001|0000|Codigo de ativacao invalido||");
	if (st.blocked) return answer(numeroSessao, "07003|0000|SAT bloqueado pelo contribuinte||");
	const char *k = chave ? chave : "";
	if (!strncmp(k, "CFe", 3)) k += 3;
	if (!*st.lastkey || strcmp(k, st.lastkey) || !st.lastcfe)
		return answer(numeroSessao, "07002|0000|Cupom invalido: a chave nao e a da ultima venda emitida||");

	const char *in = dadosCancelamento ? dadosCancelamento : "";
	span all = { in, in + strlen(in) }, canc, infTag, inf, ide;
	char v[128];
	if (!elem(all, "CFeCanc", &canc, NULL, NULL) || !elem(canc, "infCFe", &inf, &infTag, NULL)
			|| !attr(infTag, "chCanc", v, sizeof v) || !elem(inf, "ide", &ide, NULL, NULL))
		return answer(numeroSessao, "07007|1999|Rejeicao: XML de cancelamento sem CFeCanc/infCFe chCanc/ide||");
	if (strcmp(!strncmp(v, "CFe", 3) ? v + 3 : v, st.lastkey))
		return answer(numeroSessao, "07007|1999|Rejeicao: chCanc difere da chave informada||");
	if (!text(ide, "CNPJ", v, sizeof v) || !digits(v, 14) || !text(ide, "signAC", v, sizeof v) || !*v
			|| !text(ide, "numeroCaixa", v, sizeof v) || !digits(v, 3))
		return answer(numeroSessao, "07007|1999|Rejeicao: ide do cancelamento sem CNPJ, signAC ou numeroCaixa validos||");

	/* the sale being cancelled */
	span sall = { st.lastcfe, st.lastcfe + strlen(st.lastcfe) }, scfe, sinf, side, semit, sdest, stotal;
	elem(sall, "CFe", &scfe, NULL, NULL);
	elem(scfe, "infCFe", &sinf, NULL, NULL);
	elem(sinf, "ide", &side, NULL, NULL);
	char odEmi[16], ohEmi[16], emitCnpj[32];
	text(side, "dEmi", odEmi, sizeof odEmi);
	text(side, "hEmi", ohEmi, sizeof ohEmi);
	span semitIn;
	elem(sinf, "emit", &semitIn, NULL, &semit);
	text(semitIn, "CNPJ", emitCnpj, sizeof emitCnpj);

	time_t now = time(NULL);
	struct tm t;
	localtime_r(&now, &t);
	char dEmi[16], hEmi[16];
	strftime(dEmi, sizeof dEmi, "%Y%m%d", &t);
	strftime(hEmi, sizeof hEmi, "%H%M%S", &t);

	sale r = { 0 };
	long n = st.ncfe % 999999 + 1;
	r.doc[0] = 0;
	int hasDest = elem(sinf, "dest", &sdest, NULL, NULL);
	if (hasDest && !text(sdest, "CPF", r.doc, sizeof r.doc)) text(sdest, "CNPJ", r.doc, sizeof r.doc);
	if (elem(sinf, "total", &stotal, NULL, NULL)) text(stotal, "vCFe", r.total, sizeof r.total);
	key_for(&r, &t, emitCnpj, n, fnv(in, fnv(st.lastkey, 1469598103934665603ULL)));

	sb qr = { 0 }, xml = { 0 };
	sb_fmt(&qr, "%s|%s%s|%s|%s", r.key, dEmi, hEmi, r.total, r.doc);
	sb_fmt(&xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CFeCanc><infCFe Id=\"CFe%s\" chCanc=\"CFe%s\" versao=\"0.08\">",
			r.key, st.lastkey);
	sb_fmt(&xml, "<dEmi>%s</dEmi><hEmi>%s</hEmi>", odEmi, ohEmi);
	write_ide(&xml, &r, ide, dEmi, hEmi, qr.p);
	sb_addn(&xml, semit.s, semit.e - semit.s);
	if (hasDest) { sb_add(&xml, "<dest>"); sb_addn(&xml, sdest.s, sdest.e - sdest.s); sb_add(&xml, "</dest>"); }
	else sb_add(&xml, "<dest></dest>");
	sb_fmt(&xml, "<total><vCFe>%s</vCFe></total><infAdic></infAdic></infCFe></CFeCanc>", r.total);

	st.ncfe = n;
	st.lastkey[0] = 0;
	free(st.lastcfe);
	st.lastcfe = NULL;
	save_state();

	sb out = { 0 };
	sale_reply(&out, numeroSessao, "07000", "Cupom cancelado com sucesso + conteudo CF-e-SAT cancelado.", &r, &xml);
	free(qr.p);
	free(xml.p);
	free(r.qrsig.p);
	return finish(numeroSessao, &out, 1);
}

API char *AtivarSAT(int numeroSessao, int subComando, const char *codigoDeAtivacao, const char *CNPJ, int cUF) {
	begin();
	size_t len = codigoDeAtivacao ? strlen(codigoDeAtivacao) : 0;
	if (len < 6 || len > 32) return answer(numeroSessao, "04099|Codigo de ativacao deve ter de 6 a 32 caracteres||");
	if (!CNPJ || !digits(CNPJ, 14)) return answer(numeroSessao, "04099|CNPJ do contribuinte invalido||");
	if (cUF < 11 || cUF > 53) return answer(numeroSessao, "04099|cUF invalido||");
	snprintf(st.code, sizeof st.code, "%s", codigoDeAtivacao);
	snprintf(st.cnpj, sizeof st.cnpj, "%s", CNPJ);
	st.cuf = cUF;
	save_state();
	return answer(numeroSessao, "04000|Ativado corretamente (subcomando %d) CNPJ %s cUF %d|||", subComando, CNPJ, cUF);
}

API char *ComunicarCertificadoICPBRASIL(int numeroSessao, const char *codigoDeAtivacao, const char *certificado) {
	begin();
	if (!code_ok(codigoDeAtivacao)) return answer(numeroSessao, "05001|Codigo de ativacao invalido||");
	if (!certificado || !*certificado) return answer(numeroSessao, "05002|Certificado invalido||");
	return answer(numeroSessao, "05000|Certificado transmitido com sucesso (%zu bytes)||", strlen(certificado));
}

API char *ConsultarSAT(int numeroSessao) {
	begin();
	return answer(numeroSessao, "08000|SAT em operacao||");
}

API char *TesteFimAFim(int numeroSessao, const char *codigoDeAtivacao, const char *dadosVenda) {
	begin();
	if (!code_ok(codigoDeAtivacao)) return answer(numeroSessao, "09001|Codigo de ativacao invalido||");
	if (st.blocked) return answer(numeroSessao, "09006|SAT bloqueado pelo contribuinte||");
	sale r = { 0 };
	sb xml = { 0 };
	const char *err = build_sale(dadosVenda ? dadosVenda : "", st.ncfe % 999999 + 1, &r, &xml);
	if (err) {
		free(xml.p);
		free(r.qrsig.p);
		return answer(numeroSessao, "09099|%s||", err);
	}
	/* a test document: numbering and "last sale" stay as they are */
	sb out = { 0 };
	sb_fmt(&out, "%06d|09000|Emitido com sucesso|||", numeroSessao);
	b64(&out, (const unsigned char *) xml.p, xml.n);
	sb_fmt(&out, "|%s|%s|CFe%s", r.stamp, r.ncfe, r.key);
	free(xml.p);
	free(r.qrsig.p);
	return finish(numeroSessao, &out, 1);
}

API char *ConsultarStatusOperacional(int numeroSessao, const char *codigoDeAtivacao) {
	begin();
	if (!code_ok(codigoDeAtivacao)) return answer(numeroSessao, "10001|Codigo de ativacao invalido||");
	char ser[10], now[16];
	serie(ser);
	time_t tt = time(NULL);
	struct tm t;
	localtime_r(&tt, &t);
	strftime(now, sizeof now, "%Y%m%d%H%M%S", &t);
	return answer(numeroSessao,
			"10000|Resposta com Sucesso.|||%s|IPFIX|127.0.0.1|00:00:00:00:00:00|255.0.0.0|127.0.0.1|127.0.0.1|127.0.0.1"
			"|CONECTADO|ALTO|4 GB|%ld KB|%s|01.00.00|0.08|%s|000001|%06ld|%s|%s|20240101|20290101|%d",
			ser, st.ncfe * 4, now, *st.lastkey ? st.lastkey : "0", st.ncfe, now, now, st.blocked ? 1 : 0);
}

API char *AssociarAssinatura(int numeroSessao, const char *codigoDeAtivacao, const char *dadosConfiguracao) {
	begin();
	if (!code_ok(codigoDeAtivacao)) return answer(numeroSessao, "13001|Codigo de ativacao invalido||");
	if (!dadosConfiguracao || !digits(dadosConfiguracao, 28))
		return answer(numeroSessao, "13004|CNPJ da software house e do contribuinte (28 digitos) nao informados||");
	return answer(numeroSessao, "13000|Assinatura do AC registrada para %.14s / %.14s||", dadosConfiguracao, dadosConfiguracao + 14);
}

API char *AtualizarSoftwareSAT(int numeroSessao, const char *codigoDeAtivacao) {
	begin();
	if (!code_ok(codigoDeAtivacao)) return answer(numeroSessao, "14001|Codigo de ativacao invalido||");
	return answer(numeroSessao, "14000|Software atualizado com sucesso||");
}

API char *ExtrairLogs(int numeroSessao, const char *codigoDeAtivacao) {
	begin();
	if (!code_ok(codigoDeAtivacao)) return answer(numeroSessao, "15001|Codigo de ativacao invalido||");
	char ser[10], now[16];
	serie(ser);
	time_t tt = time(NULL);
	struct tm t;
	localtime_r(&tt, &t);
	strftime(now, sizeof now, "%Y%m%d%H%M%S", &t);
	sb log = { 0 }, out = { 0 };
	sb_fmt(&log, "%s|SAT|info|serie %s cUF %d ultimo nCFe %06ld ultima venda %s bloqueado %d\n", now, ser, st.cuf,
			st.ncfe, *st.lastkey ? st.lastkey : "-", st.blocked);
	sb_fmt(&out, "%06d|15000|Transferencia completa|||", numeroSessao);
	b64(&out, (const unsigned char *) log.p, log.n);
	free(log.p);
	return finish(numeroSessao, &out, 1);
}

API char *BloquearSAT(int numeroSessao, const char *codigoDeAtivacao) {
	begin();
	if (!code_ok(codigoDeAtivacao)) return answer(numeroSessao, "16001|Codigo de ativacao invalido||");
	if (st.blocked) return answer(numeroSessao, "16099|SAT ja bloqueado||");
	st.blocked = 1;
	save_state();
	return answer(numeroSessao, "16000|Equipamento SAT bloqueado com sucesso||");
}

API char *DesbloquearSAT(int numeroSessao, const char *codigoDeAtivacao) {
	begin();
	if (!code_ok(codigoDeAtivacao)) return answer(numeroSessao, "17001|Codigo de ativacao invalido||");
	if (!st.blocked) return answer(numeroSessao, "17099|SAT nao esta bloqueado||");
	st.blocked = 0;
	save_state();
	return answer(numeroSessao, "17000|Equipamento SAT desbloqueado com sucesso||");
}

API char *TrocarCodigoDeAtivacao(int numeroSessao, const char *codigoDeAtivacao, int opcao, const char *novoCodigo,
		const char *confNovoCodigo) {
	begin();
	if (!code_ok(codigoDeAtivacao)) return answer(numeroSessao, "18001|Codigo de ativacao invalido (opcao %d)||", opcao);
	size_t len = novoCodigo ? strlen(novoCodigo) : 0;
	if (len < 6 || len > 32) return answer(numeroSessao, "18099|Novo codigo deve ter de 6 a 32 caracteres||");
	if (!confNovoCodigo || strcmp(novoCodigo, confNovoCodigo))
		return answer(numeroSessao, "18099|Novo codigo e confirmacao nao conferem||");
	snprintf(st.code, sizeof st.code, "%s", novoCodigo);
	save_state();
	return answer(numeroSessao, "18000|Codigo de ativacao alterado com sucesso||");
}

API char *ConsultarUltimaSessaoFiscal(int numeroSessao, int numeroSessaoFiscal) {
	begin();
	if (!last_reply || numeroSessaoFiscal != last_session) {
		sb out = { 0 };
		sb_fmt(&out, "%06d|11003|Sessao %06d nao existe||", numeroSessao, numeroSessaoFiscal);
		return finish(numeroSessao, &out, 0);
	}
	sb out = { 0 };
	sb_add(&out, last_reply);
	return finish(numeroSessao, &out, 0);
}
