-- Sample WebSphere Commerce 5.x database for PropGen, on the Derby that stands in for DB2.
-- Run with: mvn -q exec:java -Dexec.mainClass=org.apache.derby.tools.ij -Dexec.args=stubs/wcsdb.sql
connect 'jdbc:derby:WCSDB;create=true;user=db2admin;password=db2admin';

create table KEYS (KEYS_ID integer not null primary key, TABLENAME varchar(254) not null,
    COLUMNNAME varchar(254) not null, COUNTER bigint not null);

-- a unique index beside the primary key: its columns are used
create table CATENTRY (CATENTRY_ID bigint not null primary key, MEMBER_ID bigint not null,
    PARTNUMBER varchar(64) not null);
create unique index I_CATENTRY on CATENTRY (PARTNUMBER, MEMBER_ID);

-- only a primary key on the key column: the first other column is used
create table ORDERS (ORDERS_ID bigint not null primary key, MEMBER_ID bigint not null,
    TOTALPRODUCT decimal(20, 5));

-- a unique index that holds the key column: dropped, so the first other column is used
create table ADDRESS (ADDRESS_ID bigint not null primary key, NICKNAME varchar(254) not null,
    MEMBER_ID bigint not null);
create unique index I_ADDRESS on ADDRESS (ADDRESS_ID, NICKNAME);

insert into KEYS values (1, 'catentry', 'catentry_id', 10000), (2, 'orders', 'orders_id', 10000),
    (3, 'address', 'address_id', 10000);

disconnect;
exit;
