package com.ibm.wca.PropGen;

import COM.objectspace.jgl.HashMap;
import COM.objectspace.jgl.HashMapIterator;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads the key definitions from KEYS (plus LONGKEYS in the 4.1 layout) and maps each key table to
 * a column list. The list comes from a unique index or a fallback column, and the result is
 * written as a properties file.
 */
public class PropertyGenerator 
{
    private String         thePropFile       = null;   // default
    private String         theDataSource     = null;   // required arg
    private String         theUserId         = null;   // required arg
    private String         thePassword       = null;   // required arg
    private String         theTableName      = null;
    private String         theColumnName     = null;
    private boolean        the41Case         = false;
    private Connection     theConnection     = null;
    private HashMap        theMap            = null;
    
    private static String  thedbname      = "-dbname";
    private static String  thedbuser      = "-dbuser";
    private static String  thedbpwd       = "-dbpwd";
    private static String  theoutfile     = "-outfile";
    
    static
    {
       try
       {
         // Loads the DB2 driver so DriverManager can resolve "jdbc:db2:" URLs. A failure is only
         // printed, so the later getConnection call fails instead.
         Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
       }
       catch (Exception e)
       {
	  e.printStackTrace();
       }
    }

    public static void main(String[] args) throws Exception 
    {
        PropertyGenerator propGen = null;
        try 
        {
            propGen = new PropertyGenerator(args);
            propGen.doGenerate();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    public PropertyGenerator(String[] args) throws Exception 
    {
        // validate arguments and store values
        validateAndStoreArguments(args);
    }

    // generate property file now
    public void doGenerate() throws Exception 
    {
        // The URL is "jdbc:db2:" plus the -dbname value, e.g. SAMPLE gives jdbc:db2:SAMPLE.
        theConnection = DriverManager.getConnection("jdbc:db2:"+theDataSource, theUserId, thePassword);

        try 
        {
            // create HashMap to be dumped in properties file
            generateKeyValue(theConnection);
            // The connection is closed before writing, because dumpPropertyList only needs theMap.
            theConnection.close();

            // An empty map writes no file, so any existing output file is left untouched.
            if (theMap.size() != 0) 
                dumpPropertyList(thePropFile);
            else 
                System.out.println("No entries to write");
        }
        catch (Exception e) 
        {   
            // Errors are printed and not rethrown, so main still ends normally.
            theConnection.close();
            e.printStackTrace();
        }
    }

    private void dumpPropertyList(String propFile) throws Exception 
    {
        // get iterator for theMap
        Properties        prop = new Properties();
        HashMapIterator   it   = theMap.begin();

        while (!it.equals(theMap.end())) 
        {
            prop.put(it.key(), it.value());
            it.advance();
        }

        // create output stream and dump property.
        FileOutputStream  pOutfile = new FileOutputStream(propFile);
        // Properties.store writes the comment and a timestamp line ahead of the entries.
        prop.store(pOutfile, "Created by PropertyGenerator");
        pOutfile.flush();
        pOutfile.close();
    }

    private void generateKeyValue(Connection con) throws Exception 
    {
        String         qry         = null;
        Statement      stmt        = null;
        ResultSet      rs          = null;
        Vector         v           = null;
        HashMap        hs          = null;
        HashMap        defMap      = null;
        HashMapIterator it;
        DatabaseMetaData  dbmd;
        String            column;
        
        // Find out accurate table and column names depending on 4.1 release
        setupColumnIds();

        // Get list of keys
        qry  = "SELECT * from KEYS";
        stmt = con.createStatement();
        rs   = stmt.executeQuery(qry);
        theMap = new HashMap();
        defMap = new HashMap();
        v  = null;

        // Build Map of key table, key column
        while (rs.next()) 
        {
            // Names are uppercased and trimmed so they match catalog names and the key-column
            // comparisons below. A later row for the same table replaces the earlier one.
            defMap.put(rs.getString(theTableName).toUpperCase().trim(), rs.getString(theColumnName).toUpperCase().trim());
        }

        rs.close();
        stmt.close();
        stmt = null;
        rs   = null;

        // In case of 4.1 add long key entries
        if (the41Case) 
        {
            // LONGKEYS exists only in the 4.1 layout. A failure here is swallowed, and the KEYS
            // entries are kept.
            qry = "SELECT * from LONGKEYS";
            try 
            {
                stmt = con.createStatement();
                rs   = stmt.executeQuery(qry);

                while (rs.next()) 
                    defMap.put(rs.getString("LKEYTABLE").toUpperCase().trim(), rs.getString("LKEYCOLUMN").toUpperCase().trim());

                rs.close();
                stmt.close();
            }
            catch (Exception e) 
            {
                if (rs != null)
                  rs.close();
                
                if (stmt != null)
                  stmt.close();

            }
        }

        // Get MetaData object
        dbmd = con.getMetaData();

        // for all entries in defMap, do the following:
        // --> Get unique indices for table and discard every index
        //     that contains the key column. If an index is left,
        //     use its columns. Else
        //        get all columns and use the first column
        //        other than the key column.
        it = defMap.begin();

        while (!it.equals(defMap.end())) 
        {
            boolean    doDefault = false;
            hs = new HashMap();

            // get index info for table and stuff it into a hashtable
            // Key is Index name and value is all columns in this index
            rs = dbmd.getIndexInfo(null, theUserId.toUpperCase(), (String) it.key(), true, true);

            while (rs.next()) 
            {
                // Get column name and index name
                String indexName = rs.getString("INDEX_NAME");

                // Statistic rows carry a null INDEX_NAME and are skipped.
                if (indexName != null) 
                {
                    v = null;

                    // add all columns which are part of the index
                    if (hs.count(indexName) == 0) 
                    {
                        v = new Vector();
                        hs.add(indexName, v);
                    }
                    else  // just add
                    {
                        v = (Vector) hs.find(indexName).value();
                    }

                    v.addElement(rs.getString("COLUMN_NAME"));
                }
            }

            rs.close();
            rs = null;

            if (hs.size() != 0) 
            {
                HashMapIterator hsIterator = hs.begin();

                // check if index had keyset in it if yes, remove that entry
                while (!hsIterator.equals(hs.end())) 
                {
                    Enumeration e = ((Vector) hsIterator.value()).elements();

                    // scan through all elements in vector
                    while (e != null && e.hasMoreElements()) 
                    {
                        // Any index containing the key column is dropped.
                        if (it.value().equals(e.nextElement())) 
                        {
                            // Removing invalidates the iterator, so the scan restarts at the first
                            // entry. Setting e to null ends this vector's loop and skips the
                            // advance.
                            hs.remove(hsIterator);
                            hsIterator = hs.begin();
                            e = null;
                        }
                    }

                    if (e != null)
                        hsIterator.advance();
                }
            }
            else // null set
            {
                doDefault = true;
            }

            // Only the first remaining entry in map iteration order is used.
            if (hs.size() != 0) 
            {
                // use the columns of the first remaining index
                HashMapIterator hsIterator = hs.begin();

                if (!hsIterator.equals(hs.end())) 
                {
                    String colname = "";
                    String colList = "";
                    Enumeration e = ((Vector) hsIterator.value()).elements();

                    while (e != null && e.hasMoreElements()) 
                    {
                        String temp = (String) e.nextElement();
                        // An index on A and B yields "@A@B:A B " (with a trailing space).
                        colname += "@" + temp;
                        colList += temp + " ";
                    }

                    theMap.put(it.key(), colname + ":" + colList);
                }
            }
            else 
            {
                doDefault = true;
            }

            // Reached when the table has no unique index, or every one contains the key column.
            if (doDefault) 
            {
                //
                // get a rs with all columns  and use column 
                // other than keyset as a default
                //
                rs = dbmd.getColumns(null, theUserId.toUpperCase(), (String) it.key(), null);

                column = null;
                v = null;

                if (rs != null) 
                {
                    while (rs.next()) 
                    {
                        column = rs.getString("COLUMN_NAME").toUpperCase().trim();

                        // Check if the column is not the keyset
                        if (!column.equals(it.value())) 
                        {
                            // The first non-key column gives "@NAME:NAME". If every column equals
                            // the key column, the table gets no entry.
                            theMap.put(it.key(), "@" + column + ":" + column);
                            break;
                        }
                    }

                    rs.close();
                }
                else 
                {
                    System.out.println("Error in result set");
                }
            }

            it.advance();
        }
    }

    private void setupColumnIds() throws Exception 
    {
        // Get Metadata and figure out if we have to use
        // KeyTable and KeyColumn or tablename and columnname to 
        // get key values  
        DatabaseMetaData  metadata = theConnection.getMetaData();
        // The layout is decided from the first column the driver reports for KEYS in the user's
        // schema.
        ResultSet         rs = metadata.getColumns(null, theUserId.toUpperCase(), "KEYS", null);

        if (rs.next()) 
        {
            String  columnName = rs.getString("COLUMN_NAME");

            // Use Key_Table and Key_Column
            if (columnName.startsWith("KEY") && !columnName.startsWith("KEYS")) 
            {
                theTableName = "KEYTABLE";
                theColumnName = "KEYCOLUMN";
                the41Case = true;
            }
            else  // Table_name and column_name
            {
                theTableName = "TABLENAME";
                theColumnName = "COLUMNNAME";
            }
        }

        rs.close();
    }

    // validate user inputs and store values
    private void validateAndStoreArguments(String[] args) throws Exception 
    {
        int  idx  = 0;
        // Options are matched by comparing hash codes of the argument strings.
        int  outf = theoutfile.hashCode();
        int  dbnm = thedbname.hashCode();
        int  dbuid = thedbuser.hashCode();
        int  dbpw = thedbpwd.hashCode();
        int  argsVal;

        // Default output file, relative to the working directory, used unless -outfile is given.
        thePropFile = "IdResolveKeys";

        while(idx < args.length) 
        {
            argsVal = args[idx].hashCode();

            // Each option consumes the following argument, so an option given last throws
            // ArrayIndexOutOfBoundsException.
            if (argsVal == dbnm) 
               theDataSource = args[++idx];
            else if (argsVal == dbuid) 
               theUserId = args[++idx];
            else if (argsVal == dbpw) 
               thePassword = args[++idx];
            else if (argsVal == outf) 
               thePropFile = args[++idx];
            else 
               throw new Exception("Unknown argument" + args[idx]);

            idx++;
        }

        // Now validate db connection information
        if (theDataSource == null || theUserId == null || thePassword == null) 
           throw new Exception("Invalid db connection information");
    }
}
