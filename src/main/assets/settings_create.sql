CREATE TABLE IF NOT EXISTS settings (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT NOT NULL,
    value TEXT
);

CREATE TABLE IF NOT EXISTS ds_message (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    create_time INTEGER,
    payload TEXT
);

CREATE TABLE IF NOT EXISTS messages (
    _id TEXT PRIMARY KEY,
    text TEXT,
    date INTEGER,
    read INTEGER DEFAULT 0,
    timeout INTEGER,
    msg_type INTEGER
);

CREATE TABLE IF NOT EXISTS pending_actions (
    _id TEXT PRIMARY KEY,
    type TEXT,
    title TEXT,
    description TEXT,
    message_destination TEXT,
    message_action TEXT,
    bundle TEXT,
    priority INTEGER
);

CREATE TABLE IF NOT EXISTS pending_geofence_alerts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    time INTEGER,
    event INTEGER,
    fenceId INTEGER,
    latitude REAL,
    longitude REAL,
    TZ TEXT
);

CREATE TABLE IF NOT EXISTS data_collection (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    create_time INTEGER,
    item_id INTEGER,
    item_type INTEGER,
    rule_id INTEGER,
    payload BLOB
);

CREATE TABLE IF NOT EXISTS certificate_inventory (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    alias TEXT,
    subject TEXT,
    issuer TEXT,
    serial TEXT,
    not_before INTEGER,
    not_after INTEGER,
    origin INTEGER,
    content BLOB,
    pass TEXT,
    UNIQUE (issuer, serial) ON CONFLICT REPLACE
);

CREATE TABLE IF NOT EXISTS packages (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    state TEXT,
    version TEXT,
    package_version TEXT,
    installDate INTEGER,
    packageId TEXT,
    ds_status INTEGER,
    use_utc INTEGER,
    noUninstall INTEGER DEFAULT 0,
    isBackup INTEGER DEFAULT 0,
    install_order INTEGER DEFAULT 0,
    dependencies TEXT,
    container_id TEXT,
    content_downloaded INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS email_account_id_mapping (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    mobicontrol_id TEXT,
    account_type INTEGER,
    native_id TEXT,
    user_name TEXT,
    container_id TEXT,
    email_address TEXT
);

CREATE TABLE IF NOT EXISTS content_management (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    file_id INTEGER,
    parent_id INTEGER,
    is_folder INTEGER DEFAULT 0,
    virtual_path TEXT,
    system_path TEXT,
    local_version INTEGER DEFAULT 0,
    file_version INTEGER,
    is_latest INTEGER DEFAULT 0,
    friendly_name TEXT,
    read_status INTEGER DEFAULT 0,
    download_status INTEGER DEFAULT 0,
    file_attr INTEGER,
    source_file TEXT,
    version_no TEXT,
    content_attr INTEGER,
    not_after INTEGER,
    not_before INTEGER,
    file_modification_date INTEGER,
    file_download_date INTEGER,
    description TEXT,
    file_size INTEGER,
    notes TEXT,
    labels TEXT NOT NULL DEFAULT '',
    network_type INTEGER,
    on_demand INTEGER DEFAULT 0,
    arrive_time INTEGER
);
