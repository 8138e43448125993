// Stand-in for the DB2 app driver and the DB2 server: hands each jdbc:db2: URL
// on to Apache Derby, embedded, as jdbc:derby: with the same user and password.
package COM.ibm.db2.jdbc.app;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2Driver implements Driver
{
    private static String  thePrefix      = "jdbc:db2:";

    // register when the class loads, as Class.forName expects
    static
    {
        try
        {
            DriverManager.registerDriver(new DB2Driver());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;

        return DriverManager.getConnection("jdbc:derby:" + url.substring(thePrefix.length()), info);
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(thePrefix);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
