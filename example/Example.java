/*
 * Connects with the URL given as the first argument, empties the example table, inserts three rows
 * through one prepared statement and prints them back ordered by id.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A short client of the lightweight driver: it fills a table and prints its rows.
 * <p>
 * Usage: Example &lt;url&gt;, e.g.
 * jdbc:netease:lightweight://test.xml?key=secret.key&amp;user=ddb&amp;password=secret
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Loading the driver class before getConnection is the usual way a JDBC driver registers
        // itself with DriverManager.
        Class.forName("com.netease.ddb.lightweight.LWDriver");
        // With no argument, args[0] throws before any connection is made.
        try (Connection conn = DriverManager.getConnection(args[0])) {
            try (Statement s = conn.createStatement()) {
                s.executeUpdate("CREATE TABLE IF NOT EXISTS example(id INT, name VARCHAR(50))");
                // Emptying the table first lets the program run again without piling up duplicate
                // rows.
                s.executeUpdate("DELETE FROM example");
            }

            String[] names = { "Alice", "Bob", "Carol" };
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO example(id, name) VALUES(?, ?)")) {
                for (int i = 0; i < names.length; i++) {
                    // JDBC parameters count from 1, and the ids run from i + 1, so Alice, Bob and
                    // Carol get 1, 2 and 3.
                    ps.setInt(1, i + 1);
                    ps.setString(2, names[i]);
                    ps.executeUpdate();
                }
            }

            // ORDER BY id makes the output "1 Alice", "2 Bob", "3 Carol" whatever order the rows
            // are stored in.
            try (Statement s = conn.createStatement();
                    ResultSet rs = s.executeQuery("SELECT id, name FROM example ORDER BY id")) {
                while (rs.next()) {
                    System.out.println(rs.getInt("id") + " " + rs.getString("name"));
                }
            }
        }
    }
}
