-- IBPT tax rates (percent) by NCM code or service code, the rates NFCeIBPTItem carries.

CREATE TABLE ibpt (
	codigo VARCHAR(20) NOT NULL PRIMARY KEY,
	servico BOOLEAN DEFAULT FALSE,
	aliquotaNacional DOUBLE DEFAULT 0,
	aliquotaEstadual DOUBLE DEFAULT 0,
	aliquotaMunicipal DOUBLE DEFAULT 0
);
