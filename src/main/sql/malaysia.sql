-- The bundled station database (asset malaysia.data), built by src/build/resources.sh:
--   sqlite3 target/assets/malaysia.data < src/main/sql/malaysia.sql
-- A station has one numeric id and a row on each line it serves; seq is its order on the line.
-- Lines: 1 KTM Komuter Seremban, 2 KTM Komuter Port Klang, 3 KL Monorail, 4 LRT Kelana Jaya,
-- 5 LRT Ampang, 6 LRT Sri Petaling, 7 MRT Putrajaya (north-south), 8 ERL KLIA Ekspres (south),
-- 9 ERL KLIA Transit, 10 MRT Kajang (Sungai Buloh - Kajang).

CREATE TABLE stations (
    id INTEGER NOT NULL,
    code TEXT NOT NULL,
    name TEXT NOT NULL,
    line_id INTEGER NOT NULL,
    seq INTEGER NOT NULL,
    latitude REAL NOT NULL,
    longitude REAL NOT NULL,
    disabled INTEGER NOT NULL DEFAULT 0,
    alert INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (line_id, seq)
);
CREATE INDEX stations_id ON stations (id);

CREATE TABLE alerts (
    station_id INTEGER PRIMARY KEY,
    alert_time INTEGER NOT NULL
);

-- Each station once: id, name, latitude, longitude.
CREATE TEMP TABLE place (id INTEGER PRIMARY KEY, name TEXT, latitude REAL, longitude REAL);
INSERT INTO place VALUES
(1,'Batu Caves',3.2374,101.6811),(2,'Taman Wahyu',3.2144,101.6721),(3,'Kampung Batu',3.2053,101.6755),
(4,'Batu Kentonmen',3.1983,101.6813),(5,'Sentul',3.1834,101.6888),(6,'Putra',3.1656,101.6916),
(7,'Bank Negara',3.1547,101.6929),(8,'Kuala Lumpur',3.1394,101.6937),(9,'KL Sentral',3.1343,101.6861),
(10,'Mid Valley',3.1185,101.6787),(11,'Seputeh',3.1137,101.6812),(12,'Salak Selatan',3.0983,101.7050),
(13,'Bandar Tasik Selatan',3.0762,101.7108),(14,'Serdang',3.0232,101.7158),(15,'Kajang',2.9830,101.7905),
(16,'UKM',2.9400,101.7875),(17,'Bangi',2.9039,101.7860),(18,'Batang Benar',2.8297,101.8267),
(19,'Nilai',2.8025,101.7995),(20,'Labu',2.7539,101.8263),(21,'Tiroi',2.7413,101.8718),
(22,'Seremban',2.7191,101.9406),(23,'Senawang',2.6904,101.9723),(24,'Sungai Gadut',2.6609,101.9961),
(25,'Rembau',2.5930,102.0951),(26,'Pulau Sebang/Tampin',2.4688,102.2275),
(27,'Tanjung Malim',3.6846,101.5182),(28,'Kuala Kubu Bharu',3.5536,101.6393),(29,'Rasa',3.5010,101.6342),
(30,'Batang Kali',3.4683,101.6377),(31,'Serendah',3.3761,101.6144),(32,'Rawang',3.3193,101.5751),
(33,'Kuang',3.2582,101.5548),(34,'Sungai Buloh',3.2064,101.5801),(35,'Kepong Sentral',3.2087,101.6285),
(36,'Kepong',3.2029,101.6372),(37,'Segambut',3.1864,101.6641),(38,'Abdullah Hukum',3.1187,101.6729),
(39,'Angkasapuri',3.1135,101.6733),(40,'Pantai Dalam',3.0955,101.6699),(41,'Petaling',3.0862,101.6644),
(42,'Jalan Templer',3.0835,101.6562),(43,'Kampung Dato Harun',3.0847,101.6324),(44,'Seri Setia',3.0843,101.6220),
(45,'Setia Jaya',3.0832,101.6118),(46,'Subang Jaya',3.0846,101.5877),(47,'Batu Tiga',3.0760,101.5595),
(48,'Shah Alam',3.0565,101.5253),(49,'Padang Jawa',3.0525,101.4928),(50,'Bukit Badak',3.0343,101.4707),
(51,'Klang',3.0431,101.4494),(52,'Teluk Pulai',3.0398,101.4326),(53,'Teluk Gadong',3.0340,101.4244),
(54,'Kampung Raja Uda',3.0196,101.4096),(55,'Jalan Kastam',3.0105,101.4027),(56,'Pelabuhan Klang',2.9996,101.3915),
(57,'Tun Sambanthan',3.1313,101.6905),(58,'Maharajalela',3.1387,101.6992),(59,'Hang Tuah',3.1400,101.7059),
(60,'Imbi',3.1428,101.7096),(61,'Bukit Bintang',3.1461,101.7115),(62,'Raja Chulan',3.1509,101.7105),
(63,'Bukit Nanas',3.1563,101.7048),(64,'Medan Tuanku',3.1592,101.6986),(65,'Chow Kit',3.1673,101.6983),
(66,'Titiwangsa',3.1733,101.6953),
(67,'Gombak',3.2312,101.7242),(68,'Taman Melati',3.2196,101.7218),(69,'Wangsa Maju',3.2057,101.7318),
(70,'Sri Rampai',3.1993,101.7374),(71,'Setiawangsa',3.1757,101.7358),(72,'Jelatek',3.1672,101.7353),
(73,'Dato'' Keramat',3.1648,101.7317),(74,'Damai',3.1645,101.7243),(75,'Ampang Park',3.1598,101.7191),
(76,'KLCC',3.1590,101.7134),(77,'Kampung Baru',3.1614,101.7065),(78,'Dang Wangi',3.1568,101.7020),
(79,'Masjid Jamek',3.1496,101.6963),(80,'Pasar Seni',3.1424,101.6955),(81,'Bangsar',3.1276,101.6791),
(82,'Kerinchi',3.1154,101.6685),(83,'Universiti',3.1146,101.6618),(84,'Taman Jaya',3.1042,101.6453),
(85,'Asia Jaya',3.1043,101.6378),(86,'Taman Paramount',3.1046,101.6232),(87,'Taman Bahagia',3.1010,101.6128),
(88,'Kelana Jaya',3.1125,101.6044),(89,'Lembah Subang',3.1122,101.5913),(90,'Ara Damansara',3.1089,101.5862),
(91,'Glenmarie',3.0950,101.5906),(92,'SS15',3.0760,101.5860),(93,'SS18',3.0672,101.5859),
(94,'USJ 7',3.0548,101.5922),(95,'Taipan',3.0479,101.5906),(96,'Wawasan',3.0350,101.5884),
(97,'USJ 21',3.0298,101.5817),(98,'Alam Megah',3.0233,101.5721),(99,'Subang Alam',3.0094,101.5723),
(100,'Putra Heights',2.9961,101.5754),
(101,'Sentul Timur',3.1858,101.6953),(102,'Sentul',3.1786,101.6955),(103,'PWTC',3.1667,101.6937),
(104,'Sultan Ismail',3.1611,101.6942),(105,'Bandaraya',3.1556,101.6945),(106,'Plaza Rakyat',3.1443,101.7023),
(107,'Pudu',3.1349,101.7116),(108,'Chan Sow Lin',3.1283,101.7155),(109,'Miharja',3.1209,101.7178),
(110,'Maluri',3.1233,101.7270),(111,'Pandan Jaya',3.1303,101.7392),(112,'Pandan Indah',3.1346,101.7466),
(113,'Cempaka',3.1384,101.7524),(114,'Cahaya',3.1409,101.7568),(115,'Ampang',3.1501,101.7600),
(116,'Cheras',3.1124,101.7143),(117,'Salak Selatan',3.1024,101.7062),(118,'Bandar Tun Razak',3.0895,101.7125),
(119,'Sungai Besi',3.0637,101.7081),(120,'Bukit Jalil',3.0582,101.6922),(121,'Sri Petaling',3.0612,101.6871),
(122,'Awan Besar',3.0622,101.6707),(123,'Muhibbah',3.0622,101.6626),(124,'Alam Sutera',3.0547,101.6564),
(125,'Kinrara BK5',3.0504,101.6443),(126,'IOI Puchong Jaya',3.0481,101.6208),(127,'Pusat Bandar Puchong',3.0332,101.6161),
(128,'Taman Perindustrian Puchong',3.0225,101.6134),(129,'Bandar Puteri',3.0171,101.6107),
(130,'Puchong Perdana',3.0074,101.6050),(131,'Puchong Prima',2.9995,101.5965),
(132,'Kwasa Damansara',3.1764,101.5722),(133,'Kampung Selamat',3.1973,101.5786),(134,'Damansara Damai',3.2118,101.5946),
(135,'Sri Damansara Barat',3.2153,101.6104),(136,'Sri Damansara Sentral',3.2068,101.6245),
(137,'Sri Damansara Timur',3.2077,101.6299),(138,'Metro Prima',3.2143,101.6392),(139,'Kepong Baru',3.2117,101.6484),
(140,'Jinjang',3.2096,101.6558),(141,'Sri Delima',3.2066,101.6650),(142,'Kentonmen',3.1977,101.6835),
(143,'Jalan Ipoh',3.1895,101.6889),(144,'Sentul Barat',3.1798,101.6897),(145,'Hospital Kuala Lumpur',3.1740,101.7019),
(146,'Raja Uda',3.1669,101.7110),(147,'Persiaran KLCC',3.1572,101.7182),(148,'Conlay',3.1514,101.7183),
(149,'Tun Razak Exchange',3.1424,101.7206),(150,'Kuchai',3.0894,101.6943),(151,'Taman Naga Emas',3.0773,101.6994),
(152,'Serdang Raya Utara',3.0418,101.7051),(153,'Serdang Raya Selatan',3.0283,101.7070),(154,'Serdang Jaya',3.0214,101.7087),
(155,'UPM',3.0081,101.7056),(156,'Taman Equine',2.9893,101.6723),(157,'Putra Permai',2.9834,101.6609),
(158,'16 Sierra',2.9645,101.6547),(159,'Cyberjaya Utara',2.9502,101.6567),(160,'Cyberjaya City Centre',2.9365,101.6665),
(161,'Putrajaya Sentral',2.9312,101.6711),
(162,'KLIA',2.7557,101.7043),(163,'klia2',2.7431,101.6860),(164,'Salak Tinggi',2.8200,101.7375),
(165,'Kwasa Sentral',3.1702,101.5644),(166,'Kota Damansara',3.1503,101.5788),(167,'Surian',3.1496,101.5935),
(168,'Mutiara Damansara',3.1551,101.6089),(169,'Bandar Utama',3.1466,101.6185),(170,'Taman Tun Dr Ismail',3.1364,101.6306),
(171,'Phileo Damansara',3.1294,101.6428),(172,'Pusat Bandar Damansara',3.1436,101.6625),(173,'Semantan',3.1509,101.6653),
(174,'Muzium Negara',3.1373,101.6875),(175,'Merdeka',3.1416,101.7020),(176,'Cochrane',3.1326,101.7229),
(177,'Taman Pertama',3.1128,101.7293),(178,'Taman Midah',3.1046,101.7322),(179,'Taman Mutiara',3.0911,101.7401),
(180,'Taman Connaught',3.0793,101.7452),(181,'Taman Suntex',3.0716,101.7633),(182,'Sri Raya',3.0624,101.7728),
(183,'Bandar Tun Hussein Onn',3.0483,101.7752),(184,'Batu 11 Cheras',3.0413,101.7733),(185,'Bukit Dukung',3.0266,101.7712),
(186,'Sungai Jernih',3.0005,101.7837),(187,'Stadium Kajang',2.9943,101.7865);

-- Each line's stations in order: line_id, seq, code, station id.
CREATE TEMP TABLE stop (line_id INTEGER, seq INTEGER, code TEXT, id INTEGER);

-- 1 KTM Komuter Seremban line: Batu Caves - Pulau Sebang/Tampin
INSERT INTO stop VALUES
(1,1,'KC05',1),(1,2,'KC04',2),(1,3,'KC03',3),(1,4,'KC02',4),(1,5,'KC01',5),(1,6,'KA04',6),(1,7,'KA03',7),
(1,8,'KA02',8),(1,9,'KA01',9),(1,10,'KB01',10),(1,11,'KB02',11),(1,12,'KB03',12),(1,13,'KB04',13),(1,14,'KB05',14),
(1,15,'KB06',15),(1,16,'KB07',16),(1,17,'KB08',17),(1,18,'KB09',18),(1,19,'KB10',19),(1,20,'KB11',20),(1,21,'KB12',21),
(1,22,'KB13',22),(1,23,'KB14',23),(1,24,'KB15',24),(1,25,'KB16',25),(1,26,'KB18',26);

-- 2 KTM Komuter Port Klang line: Tanjung Malim - Pelabuhan Klang
INSERT INTO stop VALUES
(2,1,'KA15',27),(2,2,'KA14',28),(2,3,'KA13',29),(2,4,'KA12',30),(2,5,'KA11',31),(2,6,'KA10',32),(2,7,'KA09',33),
(2,8,'KA08',34),(2,9,'KA07',35),(2,10,'KA06',36),(2,11,'KA05',37),(2,12,'KA04',6),(2,13,'KA03',7),(2,14,'KA02',8),
(2,15,'KA01',9),(2,16,'KD01',38),(2,17,'KD02',39),(2,18,'KD03',40),(2,19,'KD04',41),(2,20,'KD05',42),(2,21,'KD06',43),
(2,22,'KD07',44),(2,23,'KD08',45),(2,24,'KD09',46),(2,25,'KD10',47),(2,26,'KD11',48),(2,27,'KD12',49),(2,28,'KD13',50),
(2,29,'KD14',51),(2,30,'KD15',52),(2,31,'KD16',53),(2,32,'KD17',54),(2,33,'KD18',55),(2,34,'KD19',56);

-- 3 KL Monorail: KL Sentral - Titiwangsa
INSERT INTO stop VALUES
(3,1,'MR1',9),(3,2,'MR2',57),(3,3,'MR3',58),(3,4,'MR4',59),(3,5,'MR5',60),(3,6,'MR6',61),(3,7,'MR7',62),
(3,8,'MR8',63),(3,9,'MR9',64),(3,10,'MR10',65),(3,11,'MR11',66);

-- 4 LRT Kelana Jaya line: Gombak - Putra Heights
INSERT INTO stop VALUES
(4,1,'KJ1',67),(4,2,'KJ2',68),(4,3,'KJ3',69),(4,4,'KJ4',70),(4,5,'KJ5',71),(4,6,'KJ6',72),(4,7,'KJ7',73),
(4,8,'KJ8',74),(4,9,'KJ9',75),(4,10,'KJ10',76),(4,11,'KJ11',77),(4,12,'KJ12',78),(4,13,'KJ13',79),(4,14,'KJ14',80),
(4,15,'KJ15',9),(4,16,'KJ16',81),(4,17,'KJ17',38),(4,18,'KJ18',82),(4,19,'KJ19',83),(4,20,'KJ20',84),(4,21,'KJ21',85),
(4,22,'KJ22',86),(4,23,'KJ23',87),(4,24,'KJ24',88),(4,25,'KJ25',89),(4,26,'KJ26',90),(4,27,'KJ27',91),(4,28,'KJ28',46),
(4,29,'KJ29',92),(4,30,'KJ30',93),(4,31,'KJ31',94),(4,32,'KJ32',95),(4,33,'KJ33',96),(4,34,'KJ34',97),(4,35,'KJ35',98),
(4,36,'KJ36',99),(4,37,'KJ37',100);

-- 5 LRT Ampang line: Sentul Timur - Ampang
INSERT INTO stop VALUES
(5,1,'AG1',101),(5,2,'AG2',102),(5,3,'AG3',66),(5,4,'AG4',103),(5,5,'AG5',104),(5,6,'AG6',105),(5,7,'AG7',79),
(5,8,'AG8',106),(5,9,'AG9',59),(5,10,'AG10',107),(5,11,'AG11',108),(5,12,'AG12',109),(5,13,'AG13',110),
(5,14,'AG14',111),(5,15,'AG15',112),(5,16,'AG16',113),(5,17,'AG17',114),(5,18,'AG18',115);

-- 6 LRT Sri Petaling line: Sentul Timur - Putra Heights
INSERT INTO stop VALUES
(6,1,'SP1',101),(6,2,'SP2',102),(6,3,'SP3',66),(6,4,'SP4',103),(6,5,'SP5',104),(6,6,'SP6',105),(6,7,'SP7',79),
(6,8,'SP8',106),(6,9,'SP9',59),(6,10,'SP10',107),(6,11,'SP11',108),(6,12,'SP12',116),(6,13,'SP13',117),
(6,14,'SP14',118),(6,15,'SP15',13),(6,16,'SP16',119),(6,17,'SP17',120),(6,18,'SP18',121),(6,19,'SP19',122),
(6,20,'SP20',123),(6,21,'SP21',124),(6,22,'SP22',125),(6,23,'SP24',126),(6,24,'SP25',127),(6,25,'SP26',128),
(6,26,'SP27',129),(6,27,'SP28',130),(6,28,'SP29',131),(6,29,'SP31',100);

-- 7 MRT Putrajaya line (north-south): Kwasa Damansara - Putrajaya Sentral
INSERT INTO stop VALUES
(7,1,'PY01',132),(7,2,'PY03',133),(7,3,'PY04',34),(7,4,'PY05',134),(7,5,'PY06',135),(7,6,'PY07',136),
(7,7,'PY08',137),(7,8,'PY09',138),(7,9,'PY10',139),(7,10,'PY11',140),(7,11,'PY12',141),(7,12,'PY13',3),
(7,13,'PY14',142),(7,14,'PY15',143),(7,15,'PY16',144),(7,16,'PY17',66),(7,17,'PY18',145),(7,18,'PY19',146),
(7,19,'PY20',75),(7,20,'PY21',147),(7,21,'PY22',148),(7,22,'PY23',149),(7,23,'PY24',108),(7,24,'PY27',150),
(7,25,'PY28',151),(7,26,'PY29',119),(7,27,'PY31',152),(7,28,'PY32',153),(7,29,'PY33',154),(7,30,'PY34',155),
(7,31,'PY36',156),(7,32,'PY37',157),(7,33,'PY38',158),(7,34,'PY39',159),(7,35,'PY40',160),(7,36,'PY41',161);

-- 8 ERL KLIA Ekspres: KL Sentral - klia2
INSERT INTO stop VALUES (8,1,'KE1',9),(8,2,'KE2',162),(8,3,'KE3',163);

-- 9 ERL KLIA Transit: KL Sentral - klia2
INSERT INTO stop VALUES
(9,1,'KT1',9),(9,2,'KT2',13),(9,3,'KT3',161),(9,4,'KT4',164),(9,5,'KT5',162),(9,6,'KT6',163);

-- 10 MRT Kajang line: Sungai Buloh - Kajang
INSERT INTO stop VALUES
(10,1,'KG01',34),(10,2,'KG02',133),(10,3,'KG04',132),(10,4,'KG05',165),(10,5,'KG06',166),(10,6,'KG07',167),
(10,7,'KG08',168),(10,8,'KG09',169),(10,9,'KG10',170),(10,10,'KG12',171),(10,11,'KG13',172),(10,12,'KG14',173),
(10,13,'KG15',174),(10,14,'KG16',80),(10,15,'KG17',175),(10,16,'KG18A',61),(10,17,'KG20',149),(10,18,'KG21',176),
(10,19,'KG22',110),(10,20,'KG23',177),(10,21,'KG24',178),(10,22,'KG25',179),(10,23,'KG26',180),(10,24,'KG27',181),
(10,25,'KG28',182),(10,26,'KG29',183),(10,27,'KG30',184),(10,28,'KG31',185),(10,29,'KG33',186),(10,30,'KG34',187),
(10,31,'KG35',15);

INSERT INTO stations (id, code, name, line_id, seq, latitude, longitude)
SELECT stop.id, stop.code, place.name, stop.line_id, stop.seq, place.latitude, place.longitude
FROM stop JOIN place ON place.id = stop.id;
