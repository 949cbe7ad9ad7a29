-- Local database of the PDV (H2), run by OPDVPersistence when the database file is created.
-- Columns are the @Column names of the entities; money in cents (INT), enums as their int codes.
-- Each statement ends with ";" at the end of a line (SqlReader).

CREATE TABLE settings (
	id_setting VARCHAR(255) NOT NULL PRIMARY KEY,
	value VARCHAR
);

CREATE TABLE work_shift (
	id INT AUTO_INCREMENT PRIMARY KEY,
	uuid VARCHAR(255),
	ids INT DEFAULT 0,
	opening_date TIMESTAMP,
	opening_user INT,
	closing_date TIMESTAMP,
	closing_user INT,
	syncAt TIMESTAMP,
	countTotal INT DEFAULT 0,
	countCancel INT DEFAULT 0,
	countFinished INT DEFAULT 0,
	totalFinished INT DEFAULT 0,
	textPrinted VARCHAR
);

CREATE TABLE cash_desk (
	id INT AUTO_INCREMENT PRIMARY KEY,
	uuid VARCHAR(255),
	workShiftId INT DEFAULT 0,
	openedAt TIMESTAMP,
	userId INT DEFAULT 0,
	startBalance INT DEFAULT 0,
	closedAt TIMESTAMP,
	finalBalance INT DEFAULT 0,
	terminalId VARCHAR(255),
	totalWithDrawal INT DEFAULT 0,
	totalDeposit INT DEFAULT 0,
	totalSalesUser INT DEFAULT 0,
	totalSalesSystem INT DEFAULT 0,
	totalSalesCancelation INT DEFAULT 0,
	totalSalesCancelationNumber INT DEFAULT 0,
	textPrinted VARCHAR,
	totalService INT DEFAULT 0,
	totalMoneySales INT DEFAULT 0,
	syncAt TIMESTAMP,
	ids INT DEFAULT 0
);

CREATE TABLE cash_desk_entry (
	id INT AUTO_INCREMENT PRIMARY KEY,
	cashDeskId INT DEFAULT 0,
	createdAt TIMESTAMP,
	paymentKey VARCHAR(255),
	paymentMethodId INT DEFAULT 0,
	operationType INT,
	type INT,
	value INT DEFAULT 0,
	valueSystem INT DEFAULT 0,
	description VARCHAR,
	observation VARCHAR,
	online BOOLEAN DEFAULT FALSE,
	tef BOOLEAN DEFAULT FALSE,
	pixPdv BOOLEAN DEFAULT FALSE
);

CREATE TABLE customer (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR,
	mainPhone BIGINT,
	secundaryPhone BIGINT,
	email VARCHAR,
	cpf VARCHAR(20),
	uuid VARCHAR(255),
	observation VARCHAR,
	textSearch VARCHAR
);

-- The import of the server's customers (CustomerServiceImp) writes NULL for a missing zip; the
-- entity keeps it in an int, so NULL becomes 0.
CREATE TABLE customer_address (
	id INT AUTO_INCREMENT PRIMARY KEY,
	customerId INT DEFAULT 0,
	principal BOOLEAN DEFAULT FALSE,
	zip INT DEFAULT 0 NULL_TO_DEFAULT,
	number VARCHAR,
	complement VARCHAR,
	street VARCHAR,
	neighborhood VARCHAR,
	city VARCHAR,
	state VARCHAR(10),
	pointReference VARCHAR
);

CREATE TABLE order_entity (
	id INT AUTO_INCREMENT PRIMARY KEY,
	uuid VARCHAR(255),
	ids INT,
	externalId VARCHAR(255),
	label VARCHAR(255),
	merchantId INT DEFAULT 0,
	storeId INT DEFAULT 0,
	virtualStoreId INT,
	customerId INT,
	tableId INT,
	accountId INT,
	accountCustomerName VARCHAR,
	deliveryManId INT,
	deliveryManName VARCHAR,
	createdDate TIMESTAMP,
	createdUserId INT,
	statusDate TIMESTAMP,
	statusUserId INT,
	status INT,
	sourceId INT,
	type INT,
	scheduled INT DEFAULT 0,
	paymentStatus INT,
	paidOnline INT,
	deliveryForecastDate TIMESTAMP,
	productTotal INT DEFAULT 0,
	deliveryFee INT DEFAULT 0,
	deliveryCommission INT DEFAULT 0,
	subtotal INT DEFAULT 0,
	discount INT DEFAULT 0,
	discountId INT DEFAULT 0,
	discountObservation VARCHAR,
	promocodeId INT,
	redeemOptionId INT,
	total INT DEFAULT 0,
	totalPayment INT DEFAULT 0,
	totalService INT DEFAULT 0,
	totalChange INT DEFAULT 0,
	observation VARCHAR,
	observationCancel VARCHAR,
	nfceCpfCnpj VARCHAR(20),
	invoiceId BIGINT,
	invoiceNumber INT,
	invoiceStatus INT,
	invoiceObservation VARCHAR,
	invoiceContigencyId INT,
	invoiceDate TIMESTAMP,
	workShiftId INT,
	workShiftCount INT,
	cashDeskId INT,
	syncDate TIMESTAMP,
	syncType INT,
	logisticId INT,
	logisticExternalId VARCHAR(255)
);

CREATE INDEX order_entity_workshift ON order_entity (workShiftId);

CREATE TABLE order_item (
	id INT AUTO_INCREMENT PRIMARY KEY,
	orderId INT,
	sequence INT DEFAULT 0,
	uuid VARCHAR(255),
	quantity DOUBLE DEFAULT 0,
	price INT DEFAULT 0,
	subTotal INT DEFAULT 0,
	discountId INT DEFAULT 0,
	discount INT DEFAULT 0,
	total INT DEFAULT 0,
	observation VARCHAR,
	status INT,
	parentId INT,
	type INT DEFAULT 0,
	userCreatedId INT DEFAULT 0,
	categoryId INT,
	categoryName VARCHAR,
	productId INT DEFAULT 0,
	productName VARCHAR,
	productSku VARCHAR(255),
	productPrice INT DEFAULT 0,
	productFractional BOOLEAN DEFAULT FALSE
);

CREATE INDEX order_item_order ON order_item (orderId);

CREATE TABLE order_payment (
	id INT AUTO_INCREMENT PRIMARY KEY,
	orderId INT DEFAULT 0,
	methodId INT DEFAULT 0,
	methodKey VARCHAR(255),
	methodName VARCHAR,
	value INT DEFAULT 0,
	authNumber VARCHAR(255),
	online BOOLEAN DEFAULT FALSE,
	tef BOOLEAN DEFAULT FALSE,
	methodKeyTef VARCHAR(255),
	tefDate TIMESTAMP,
	tefNSU VARCHAR(255),
	tefValue VARCHAR(255),
	advancePayment BOOLEAN DEFAULT FALSE,
	pixPdv BOOLEAN DEFAULT FALSE
);

CREATE INDEX order_payment_order ON order_payment (orderId);

CREATE TABLE order_address (
	id INT AUTO_INCREMENT PRIMARY KEY,
	orderId INT DEFAULT 0,
	zip INT DEFAULT 0,
	number VARCHAR,
	complement VARCHAR,
	street VARCHAR,
	neighborhood VARCHAR,
	city VARCHAR,
	state VARCHAR(10),
	pointReference VARCHAR
);

CREATE INDEX order_address_order ON order_address (orderId);

CREATE TABLE order_log (
	id INT AUTO_INCREMENT PRIMARY KEY,
	orderId INT,
	userId INT,
	type INT,
	orderStatus INT,
	productId INT DEFAULT 0,
	observation VARCHAR,
	createdAt TIMESTAMP
);

CREATE INDEX order_log_order ON order_log (orderId);

CREATE TABLE order_payment_advance (
	id INT AUTO_INCREMENT PRIMARY KEY,
	cashDeskId INT DEFAULT 0,
	orderIds INT,
	methodId INT DEFAULT 0,
	methodKey VARCHAR(255),
	value INT DEFAULT 0
);

CREATE TABLE printing (
	id INT AUTO_INCREMENT PRIMARY KEY,
	printer VARCHAR,
	layout INT DEFAULT 0,
	copies INT DEFAULT 0,
	terminalId VARCHAR(255),
	filterId INT DEFAULT 0
);

CREATE TABLE contingency_nfce (
	id INT AUTO_INCREMENT PRIMARY KEY,
	solved INT DEFAULT 0,
	originSolved INT DEFAULT 0,
	number INT DEFAULT 0,
	nfeId VARCHAR(255),
	originNfeId VARCHAR(255),
	originNumber INT DEFAULT 0,
	originSerie INT DEFAULT 0,
	createdAt TIMESTAMP,
	authorizedXml VARCHAR,
	protocolNumber VARCHAR(255)
);

-- Checked by CheckDataBaseAction against VersionDescriptor.getDataBaseVersion().
INSERT INTO settings (id_setting, value) VALUES ('database_version', '33');
