/*
 * Prepares a MariaDB schema through JdbcTemplate, then exercises three parts of the iBATIS helpers
 * against it. SqlMapDao inserts seven rows and reads one page of them, and BaseDao draws two
 * values from the example_seq sequence through MySqlSequenceService. DBFactory, configured through
 * static fields, prints the Spring beans its generator writes for example_item. Connection
 * settings come from example-jdbc.properties on the classpath.
 */
package examples;

import com.dalvonor.inf.ibatis.BaseDao;
import com.dalvonor.inf.ibatis.DBFactory;
import com.dalvonor.inf.ibatis.MySqlSequenceService;
import com.dalvonor.inf.ibatis.PageInfo;
import com.dalvonor.inf.ibatis.SqlMapDao;
import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.util.StreamUtils;

/** Runs SqlMapDao, a MySQL sequence and the code generator against the running MariaDB. */
public class IbatisExample {

    public static void main(String[] args) throws Exception {
        Properties jdbc = Resources.getResourceAsProperties("example-jdbc.properties");
        DriverManagerDataSource ds = new DriverManagerDataSource(jdbc.getProperty("jdbc.url"),
                jdbc.getProperty("jdbc.user"), jdbc.getProperty("jdbc.password"));
        JdbcTemplate template = new JdbcTemplate(ds);
        String schema = StreamUtils.copyToString(Resources.getResourceAsStream("sql/sequence.sql"), Charset.forName("UTF-8"));
        // Comment lines are removed before splitting on semicolons, so a semicolon inside a
        // comment cannot cut a statement. Blank pieces, such as the text after the last semicolon,
        // are skipped.
        for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
            if (statement.trim().length() > 0) {
                template.execute(statement);
            }
        }
        template.execute("create table if not exists example_item (id bigint primary key, name varchar(50))");
        // Clearing the table and resetting the sequence row makes reruns start from the same
        // state; otherwise the inserts below would repeat primary keys 1 to 7.
        template.update("delete from example_item");
        template.update("delete from sequence where name = ?", "example_seq");
        template.update("insert into sequence(name, current_value, increment) values(?, ?, ?)", "example_seq", 1000, 100);

        SqlMapDao dao = new SqlMapDao();
        dao.setDao(SqlMapClientBuilder.buildSqlMapClient(Resources.getResourceAsReader("example-sql-map-config.xml")));
        for (long id = 1; id <= 7; id++) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("id", id);
            row.put("name", "item " + id);
            dao.insert("exampleItem.insert", row);
        }
        PageInfo page = new PageInfo(2, 4);
        page.setMySql(true);
        // The total count printed next is read from the same PageInfo, so it has to be read after
        // this query.
        System.out.println("rows 3 to 4: " + dao.queryForList("exampleItem.all", null, page));
        System.out.println("total count: " + page.getTotalCount());

        MySqlSequenceService sequences = new MySqlSequenceService();
        sequences.setDs(ds);
        BaseDao base = new BaseDao();
        base.setMySqlSequenceService(sequences);
        // Both calls use the sequence row inserted above, starting at 1000 with increment 100; the
        // two printed values show how BaseDao steps through it.
        System.out.println("sequence values: " + base.getMySqlSequence("example_seq") + ", " + base.getMySqlSequence("example_seq"));

        // These are static fields, so the settings hold for the whole process and are set before
        // getSqlMapXMLGenerator is called.
        DBFactory.driverClass = "org.mariadb.jdbc.Driver";
        DBFactory.jdbcUrl = jdbc.getProperty("jdbc.url");
        DBFactory.userId = jdbc.getProperty("jdbc.user");
        DBFactory.password = jdbc.getProperty("jdbc.password");
        DBFactory.projectPath = Files.createTempDirectory("generated").toString();
        DBFactory.isMySql = true;
        System.out.println("generated Spring beans:");
        System.out.println(DBFactory.getSqlMapXMLGenerator().generateSql("example_item", "exampleItem", "example.model",
                "example.dao", "example.service", "ExampleItem", "example", "example_seq"));
    }
}
