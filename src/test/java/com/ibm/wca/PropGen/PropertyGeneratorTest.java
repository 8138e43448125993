/*
 * Tests PropertyGenerator end to end: each test builds a small in-memory database with SQL, runs
 * the generator's main on it, then reads back the properties file it wrote. The jdbc:db2: URLs
 * used here are rewritten by the DB2Driver class to jdbc:derby: ones, so the database lives in
 * embedded Derby.
 */
package com.ibm.wca.PropGen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyGeneratorTest 
{
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so output files
     * never outlive a test.
     */
    @Rule
    public TemporaryFolder theFolder = new TemporaryFolder();

    // build an in-memory database as user wcs, run the generator on it and
    // return the properties written, or null when no file was written
    private Properties generate(String dbName, String... sql) throws Exception 
    {
        // Loads and initializes PropertyGenerator, running its static setup, before any jdbc:db2:
        // connection is requested.
        Class.forName("com.ibm.wca.PropGen.PropertyGenerator");
        // With create=true, an embedded database of this name is created in memory on first
        // connect, as user wcs.
        Connection con = DriverManager.getConnection("jdbc:db2:memory:" + dbName + ";create=true", "wcs", "wcs");
        Statement stmt = con.createStatement();

        for (String s : sql) 
            stmt.execute(s);

        // The tables stay in memory after close, so the generator can still see them.
        con.close();

        // Naming the file after the database keeps each test's output apart.
        File out = new File(theFolder.getRoot(), dbName);
        // Passing the same memory: name points the generator at the tables just created.
        PropertyGenerator.main(new String[] {"-dbname", "memory:" + dbName, "-dbuser", "wcs", "-dbpwd", "wcs", "-outfile", out.getPath()});

        if (!out.exists()) 
            return null;

        Properties prop = new Properties();
        FileInputStream in = new FileInputStream(out);
        prop.load(in);
        in.close();
        return prop;
    }

    @Test
    public void writesColumnsOfUniqueIndexElseFirstOtherColumn() throws Exception 
    {
        Properties prop = generate("v5",
            "create table KEYS (KEYS_ID int not null primary key, TABLENAME varchar(254), COLUMNNAME varchar(254), COUNTER bigint)",
            "create table CATENTRY (CATENTRY_ID bigint not null primary key, MEMBER_ID bigint, PARTNUMBER varchar(64))",
            "create unique index I_CATENTRY on CATENTRY (PARTNUMBER, MEMBER_ID)",
            "create table ORDERS (ORDERS_ID bigint not null primary key, MEMBER_ID bigint, TOTALPRODUCT decimal(20, 5))",
            "create table ADDRESS (ADDRESS_ID bigint not null primary key, NICKNAME varchar(254), MEMBER_ID bigint)",
            "create unique index I_ADDRESS on ADDRESS (ADDRESS_ID, NICKNAME)",
            "insert into KEYS values (1, 'catentry', 'catentry_id', 1), (2, 'orders ', 'orders_id', 1), (3, 'address', 'address_id', 1)");

        // CATENTRY lists both columns of its unique index. ORDERS has no unique index, so it falls
        // back to its first other column; its KEYS name has a trailing space. ADDRESS's index also
        // holds the key column, which is dropped, leaving NICKNAME.
        assertEquals(3, prop.size());
        assertEquals("@PARTNUMBER@MEMBER_ID:PARTNUMBER MEMBER_ID ", prop.getProperty("CATENTRY"));
        assertEquals("@MEMBER_ID:MEMBER_ID", prop.getProperty("ORDERS"));
        assertEquals("@NICKNAME:NICKNAME", prop.getProperty("ADDRESS"));
    }

    @Test
    public void readsKeysAndLongKeysOf41Schema() throws Exception 
    {
        // The 4.1 layout keeps key tables in both KEYS and LONGKEYS, with other column names; a
        // row in either one is picked up.
        Properties prop = generate("v41",
            "create table KEYS (KEYTABLE varchar(254), KEYCOLUMN varchar(254), COUNTER int)",
            "create table LONGKEYS (LKEYTABLE varchar(254), LKEYCOLUMN varchar(254), LCOUNTER bigint)",
            "create table SHOPPER (SHRFNBR int not null primary key, SHLOGID varchar(80))",
            "create table ORDERS (ORRFNBR bigint not null primary key, ORSHNBR int)",
            "insert into KEYS values ('shopper', 'shrfnbr', 1)",
            "insert into LONGKEYS values ('orders', 'orrfnbr', 1)");

        assertEquals(2, prop.size());
        assertEquals("@SHLOGID:SHLOGID", prop.getProperty("SHOPPER"));
        assertEquals("@ORSHNBR:ORSHNBR", prop.getProperty("ORDERS"));
    }

    @Test
    public void writesNoFileWithoutKeys() throws Exception 
    {
        // A KEYS table with no rows yields no file, so generate returns null.
        assertNull(generate("empty",
            "create table KEYS (KEYS_ID int not null primary key, TABLENAME varchar(254), COLUMNNAME varchar(254), COUNTER bigint)"));
    }

    @Test
    public void rejectsMissingAndUnknownArguments() throws Exception 
    {
        try 
        {
            new PropertyGenerator(new String[] {"-dbname", "WCSDB", "-dbuser", "db2admin"});
            fail();
        }
        catch (Exception e) 
        {
            // These arguments lack -dbpwd and -outfile.
            assertEquals("Invalid db connection information", e.getMessage());
        }

        try 
        {
            new PropertyGenerator(new String[] {"-dbname", "WCSDB", "-db", "x"});
            fail();
        }
        catch (Exception e) 
        {
            // The message runs the argument on with no space.
            assertEquals("Unknown argument-db", e.getMessage());
        }
    }
}
