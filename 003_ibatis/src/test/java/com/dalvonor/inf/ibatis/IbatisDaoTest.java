/*
 * Runs SqlMapDao, BaseDao, Transaction and the generator against a live database through a Spring
 * context. Class setup builds the demo_item table and the sequence schema once. Each test starts
 * from an empty demo_item table, so tests share the static context, dao and jdbc but no row data.
 * Parameters staged with addParameter are expected to apply to the next statement only, as
 * statementsWithExplicitAndAddedParameters checks.
 */
package com.dalvonor.inf.ibatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StreamUtils;

/**
 * Statements, batches, pages, sequences, transactions and the generator on MariaDB, through a
 * Spring context as an application joins SqlMapDao.
 */
public class IbatisDaoTest {

    /**
     * Set once in start() and shared by every test; jdbc goes around the DAO so that assertions
     * read the database directly.
     */
    static ClassPathXmlApplicationContext context;
    static SqlMapDao dao;
    static JdbcTemplate jdbc;

    @BeforeClass
    public static void start() throws Exception {
        context = new ClassPathXmlApplicationContext("ibatis-context.xml");
        dao = context.getBean("sqlMapDao", SqlMapDao.class);
        jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
        // Dropped and recreated so that each run starts from the same columns, whatever an earlier
        // run left behind.
        jdbc.execute("drop table if exists demo_item");
        jdbc.execute("create table demo_item (id bigint primary key, name varchar(50), amount int, created_at datetime)");
        String schema = StreamUtils.copyToString(new ClassPathResource("sql/sequence.sql").getInputStream(),
                java.nio.charset.Charset.forName("UTF-8"));
        // Removes whole-line -- comments, then splits on semicolons because JdbcTemplate.execute
        // runs one statement per call; blank pieces, such as the text after the last semicolon,
        // are skipped.
        for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
            if (statement.trim().length() > 0) {
                jdbc.execute(statement);
            }
        }
        // Clears rows from earlier runs so that demo_seq starts at current_value 100 with
        // increment 10, which the sequences test relies on.
        jdbc.update("delete from sequence");
        jdbc.update("delete from sequence_log");
        jdbc.update("insert into sequence(name, current_value, increment) values(?, ?, ?)", "demo_seq", 100, 10);
        // Native sequence read through the oracleSqlMapDao bean; create or replace restarts it at
        // 1000 on each run.
        jdbc.execute("create or replace sequence demo_oracle_seq start with 1000");
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Before
    public void clean() {
        // Runs before every test, so the row counts and id lists asserted below see only that
        // test's own rows.
        jdbc.update("delete from demo_item");
    }

    /**
     * Builds a parameter map with keys id, name and amount; calls that only need the id pass a
     * null name and a zero amount.
     */
    static Map<String, Object> row(long id, String name, int amount) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("id", id);
        row.put("name", name);
        row.put("amount", amount);
        return row;
    }

    /**
     * Inserts ids 1 to count with name "n" + i and amount i, so amount always equals id, which the
     * minAmount filters below rely on.
     */
    static void insertRows(int count) {
        for (int i = 1; i <= count; i++) {
            dao.insert("demoItem.insert", row(i, "n" + i, i));
        }
    }

    /**
     * Reads the id column of each row as a long; every row must be a map whose id is a Number.
     */
    static List<Long> ids(List<?> rows) {
        List<Long> ids = new ArrayList<Long>();
        for (Object row : rows) {
            ids.add(((Number) ((Map<?, ?>) row).get("id")).longValue());
        }
        return ids;
    }

    @Test
    public void statementsWithExplicitAndAddedParameters() {
        // The same insert runs twice: once with an explicit map, once with parameters staged by
        // addParameter and no map.
        dao.insert("demoItem.insert", row(1, "a", 5));
        dao.addParameter("id", 2L);
        dao.addParameter("name", "b");
        dao.addParameter("amount", 6);
        dao.insert("demoItem.insert");
        assertEquals(1, dao.update("demoItem.update", row(1, null, 7)));
        dao.addParameter("id", 2L);
        dao.addParameter("amount", 8);
        assertEquals(1, dao.update("demoItem.update"));
        assertEquals(7, ((Number) dao.queryForMap("demoItem.byId", row(1, null, 0)).get("amount")).intValue());
        dao.addParameter("id", 2L);
        assertEquals("b", dao.queryForMap("demoItem.byId").get("name"));
        // minAmount 8 is staged for the first atLeast call only; the second call has no minAmount
        // and returns both rows (amounts 7 and 8), so staged parameters are used up by one
        // statement.
        dao.addParameter("minAmount", 8);
        assertEquals(Arrays.asList(2L), ids(dao.queryForList("demoItem.atLeast")));
        assertEquals(Arrays.asList(1L, 2L), ids(dao.queryForList("demoItem.atLeast")));
        dao.addParameter("id", 1L);
        assertNotNull(dao.queryForObject("demoItem.byId"));
        dao.addParameter("id", 1L);
        assertEquals(1, dao.delete("demoItem.delete"));
        assertEquals(1, dao.delete("demoItem.delete", row(2, null, 0)));
        assertNull(dao.queryForObject("demoItem.byId", row(2, null, 0)));
        // demoItem.broken refers to a missing table; the DAO must wrap the SQLException in
        // DBException rather than return null.
        try {
            dao.queryForList("demoItem.broken", null);
            fail("no error from a missing table");
        } catch (DBException e) {
            assertTrue(e.getCause() instanceof SQLException);
        }
    }

    @Test
    public void batchesChangeEveryRow() {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // 10001 rows; the count checks after each batch prove that every row was written, updated
        // and then deleted, the last one included.
        for (int i = 1; i <= 10001; i++) {
            rows.add(row(i, "n", 1));
        }
        dao.insertBatch("demoItem.insert", rows);
        assertEquals(10001L, jdbc.queryForObject("select count(*) from demo_item where amount = 1", Long.class).longValue());
        // The same map objects are changed in place and reused, so updateBatch sees amount 9 with
        // the original ids.
        for (Map<String, Object> row : rows) {
            row.put("amount", 9);
        }
        dao.updateBatch("demoItem.update", rows);
        assertEquals(10001L, jdbc.queryForObject("select count(*) from demo_item where amount = 9", Long.class).longValue());
        // An empty list and a null list must both be accepted without error.
        dao.insertBatch("demoItem.insert", new ArrayList<Object>());
        dao.updateBatch("demoItem.update", null);
        dao.deleteBatch("demoItem.delete", rows);
        assertEquals(0L, jdbc.queryForObject("select count(*) from demo_item", Long.class).longValue());
    }

    /**
     * Sets mySql explicitly instead of taking the DBFactory.isMySql default.
     */
    static PageInfo page(long start, long end, boolean mySql) {
        PageInfo page = new PageInfo(start, end);
        page.setMySql(mySql);
        return page;
    }

    @Test
    public void pagesOfStaticAndDynamicStatements() {
        insertRows(12);
        // Window (2, 5) over 12 rows gives ids 3, 4 and 5, a result count of 3 and a total of 12.
        PageInfo page = page(2, 5, true);
        assertEquals(Arrays.asList(3L, 4L, 5L), ids(dao.queryForList("demoItem.all", null, page)));
        assertEquals(Long.valueOf(12), page.getTotalCount());
        assertEquals(3, page.getResultCount());
        Map<String, Object> param = new HashMap<String, Object>();
        // minAmount 4 leaves ids 4 to 12, nine rows; window (0, 2) returns the first two, while
        // the total counts all nine.
        param.put("minAmount", 4);
        page = page(0, 2, true);
        assertEquals(Arrays.asList(4L, 5L), ids(dao.queryForList("demoItem.atLeast", param, page)));
        assertEquals(Long.valueOf(9), page.getTotalCount());
        // With minAmount 10 only ids 10 to 12 remain, so window (0, 5) returns three rows and the
        // total is 3.
        param.put("minAmount", 10);
        page = page(0, 5, true);
        assertEquals(Arrays.asList(10L, 11L, 12L), ids(dao.queryForList("demoItem.atLeast", param, page)));
        assertEquals(Long.valueOf(3), page.getTotalCount());
        page = page(3, 3, true);
        assertTrue(dao.queryForList("demoItem.all", null, page).isEmpty());
        assertNull(page.getTotalCount());
        // A reversed window (5, 2) is expected to return the same rows as (2, 5).
        assertEquals(Arrays.asList(3L, 4L, 5L), ids(dao.queryForList("demoItem.all", null, page(5, 2, true))));
        // In the paged path an unknown statement id gives null rather than an exception.
        assertNull(dao.queryForList("demoItem.nope", null, page(0, 2, true)));
        // byRemainder returns grouped rows, ids 0 to 4; with useCountSql the total counts those 5
        // groups.
        page = page(0, 10, true);
        page.setUseCountSql(true);
        assertEquals(Arrays.asList(0L, 1L, 2L, 3L, 4L), ids(dao.queryForList("demoItem.byRemainder", null, page)));
        assertEquals(Long.valueOf(5), page.getTotalCount());
        page = page(0, 2, true); // the built-in count of a grouped query
        // Without useCountSql the total must still be the 5 groups, not the 12 underlying rows.
        assertEquals(Arrays.asList(0L, 1L), ids(dao.queryForList("demoItem.byRemainder", null, page)));
        assertEquals(Long.valueOf(5), page.getTotalCount());
    }

    @Test
    public void oracleFormPageWithCountSubquery() {
        insertRows(12);
        // mySql false selects the other page form; through oracleSqlMapDao it must still return
        // ids 3, 4 and 5 with a total of 12.
        PageInfo page = page(2, 5, false);
        page.setUseCountSql(true);
        SqlMapDao oracleDao = context.getBean("oracleSqlMapDao", SqlMapDao.class);
        assertEquals(Arrays.asList(3L, 4L, 5L), ids(oracleDao.queryForList("demoItem.all", null, page)));
        assertEquals(Long.valueOf(12), page.getTotalCount());
    }

    @Test
    public void sequences() {
        // Created with new rather than taken from the context; getMySqlSequence works without
        // setDao here, while getSequence below needs one.
        BaseDao base = new BaseDao();
        List<Long> values = new ArrayList<Long>();
        for (int i = 0; i < 11; i++) {
            values.add(base.getMySqlSequence("demo_seq"));
        }
        // With current_value 100 and increment 10, eleven values run from 100 to 110 and cross
        // into a second group of ten; the log then holds exactly 110 and 120.
        assertEquals(Arrays.asList(100L, 101L, 102L, 103L, 104L, 105L, 106L, 107L, 108L, 109L, 110L), values);
        assertEquals(Arrays.asList(110L, 120L), jdbc.queryForList(
                "select seq_value from sequence_log where seq_name = ? order by seq_value", Long.class, "demo_seq"));
        try {
            // A sequence with no row must fail with a message naming seqName=no_such_seq.
            base.getMySqlSequence("no_such_seq");
            fail("a sequence without its row");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("seqName=no_such_seq"));
        }
        base.setDao(context.getBean("oracleSqlMapDao", SqlMapDao.class));
        // Only consecutive values are checked: the second call must give first + 1.
        Long first = base.getSequence("demo_oracle_seq");
        assertEquals(Long.valueOf(first + 1), base.getSequence("demo_oracle_seq"));
    }

    @Test
    public void transactionCommitsOrRollsBack() {
        // The dao's insert must join this transaction, so rollback removes row 50 while commit
        // below keeps row 51.
        Transaction tx = Transaction.getTransaction();
        tx.beginTransaction();
        dao.insert("demoItem.insert", row(50, "rolled back", 1));
        tx.rollbackTransaction();
        assertNull(dao.queryForObject("demoItem.byId", row(50, null, 0)));
        tx = Transaction.getTransaction();
        tx.beginTransaction();
        dao.insert("demoItem.insert", row(51, "committed", 1));
        tx.commitTransaction();
        assertNotNull(dao.queryForObject("demoItem.byId", row(51, null, 0)));
    }

    @Test
    public void generatorWritesSourcesAndSqlMap() throws Exception {
        File project = Files.createTempDirectory("gen").toFile();
        // The generator takes its connection and output paths from DBFactory statics, so they are
        // set before getSqlMapXMLGenerator and point at the same database as the context.
        DBFactory.driverClass = "org.mariadb.jdbc.Driver";
        DBFactory.jdbcUrl = context.getBean("dataSource", org.springframework.jdbc.datasource.DriverManagerDataSource.class).getUrl();
        DBFactory.userId = "backend";
        DBFactory.password = "backend";
        DBFactory.projectPath = project.getPath();
        DBFactory.isMySql = true;
        try {
            SqlMapXMLGenerator generator = DBFactory.getSqlMapXMLGenerator();
            // The two-argument form only returns sql-map text; for the sequence table the key
            // column is name.
            assertTrue(generator.generateSql("sequence", "seq").contains("where name=#name#"));
            // The long form also writes model, dao and service sources and a sql-map file under
            // the project path, and returns Spring bean definitions.
            String spring = generator.generateSql("demo_item", "demoItem", "gen.model",
                    "gen.dao", "gen.service", "DemoItem", "demo", "demo_seq");
            assertTrue(spring, spring.contains("<bean id=\"demoItemDao\" class=\"gen.dao.DemoItemDao\">"));
            assertTrue(spring, spring.contains("<bean id=\"demoItemService\" class=\"gen.service.DemoItemService\">"));
            File src = new File(project.getPath() + "\\" + DBFactory.javaPath);
            String model = FileUtils.readFileToString(new File(src, "gen/model/DemoItem.java"), "UTF-8");
            // The datetime column created_at becomes a java.util.Date field createdAt, and the
            // bigint key becomes a Long id.
            assertTrue(model, model.contains("private java.util.Date createdAt;") && model.contains("public Long getId( )"));
            String daoSource = FileUtils.readFileToString(new File(src, "gen/dao/DemoItemDao.java"), "UTF-8");
            // The sequence name demo_seq passed to generateSql must appear in the dao's id
            // assignment.
            assertTrue(daoSource, daoSource.contains("model.setId(super.getMySqlSequence(\"demo_seq\"))"));
            assertTrue(new File(src, "gen/service/DemoItemService.java").exists());
            File res = new File(project.getPath() + "\\" + DBFactory.resPath);
            assertTrue(new File(res, "demo/DemoItem.xml").exists());

            // The returned sql-map is saved to a file and loaded through an inline sqlMapConfig
            // with useStatementNamespaces on, so statement ids carry the genItem prefix.
            String sqlMap = generator.generateSql("demo_item", "genItem");
            assertTrue(sqlMap, sqlMap.contains("where id=#id#"));
            File sqlMapFile = new File(project, "genItem.xml");
            FileUtils.writeStringToFile(sqlMapFile, sqlMap, "UTF-8");
            String config = "<!DOCTYPE sqlMapConfig PUBLIC \"-//ibatis.apache.org//DTD SQL Map Config 2.0//EN\" "
                    + "\"http://ibatis.apache.org/dtd/sql-map-config-2.dtd\"><sqlMapConfig>"
                    + "<settings useStatementNamespaces=\"true\"/><sqlMap url=\"" + sqlMapFile.toURI() + "\"/></sqlMapConfig>";
            SqlMapDao generated = new SqlMapDao();
            // build wraps the context's DataSource, so the generated statements run on the test
            // database.
            generated.setDao(SqlMapClientFactoryBean.build(new StringReader(config), context.getBean("dataSource", DataSource.class)));
            Map<String, Object> item = row(7, "generated", 3);
            item.put("createdAt", new java.util.Date());
            // Round trip through the generated insert, update, query and delete: amount changes
            // from 3 to 4, and the table ends empty.
            generated.insert("genItem.insertGenItem", item);
            item.put("amount", 4);
            generated.update("genItem.updateGenItem", item);
            generated.addParameter("id", 7L);
            Map<?, ?> found = generated.queryForMap("genItem.queryMapGenItem");
            assertEquals(4, ((Number) found.get("amount")).intValue());
            generated.delete("genItem.deleteGenItem", item);
            assertEquals(0L, jdbc.queryForObject("select count(*) from demo_item", Long.class).longValue());
        } finally {
            // Removes the temporary project even when an assertion fails.
            FileUtils.deleteDirectory(project);
        }
    }
}
