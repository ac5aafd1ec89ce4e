/*
 * Generates an iBATIS SQL map, optional Java model, DAO and service sources, and a Spring bean
 * snippet from the live column metadata of one database table. generateSql opens a JDBC
 * connection, reads column metadata through a query on the table and settles the primary key
 * columns. It then calls the Java writers and the per-statement SQL builders. All of these read
 * the shared rsm and primaryKeys fields, so they only work after generateSql has filled them.
 * Statement ids come from toName and property names from sql2JavaName, so the XML, DAO and model
 * agree on names.
 */
package com.dalvonor.inf.ibatis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

/**
 * Holds connection settings and output roots fixed at construction; dmd, rsm and primaryKeys are
 * overwritten on each generateSql call, so an instance works on one table per call.
 */
public class SqlMapXMLGeneratorIbatis implements SqlMapXMLGenerator {
	private String driverClass;
	private String jdbcUrl;
	private String userId;
	private String password;
	/**
	 * Root folder under which generated Java sources are written, with one subfolder per package
	 * segment.
	 */
	private String srcPath;
	/**
	 * Root folder for generated SQL map XML files.
	 */
	private String resPath;
	/**
	 * Character encoding name used for every file this class writes.
	 */
	private String charset;

	/**
	 * Metadata of the current connection, refreshed by each generateSql call.
	 */
	private DatabaseMetaData dmd;
	/**
	 * Column metadata of the table's select-all query; generateJavaModel and every SQL builder
	 * walk its columns from 1 to getColumnCount(), so generateSql must set it first.
	 */
	ResultSetMetaData rsm;
	/**
	 * Key column names as the database reports them; null or empty means they are discovered from
	 * the table on the next generateSql call.
	 */
	private String[] primaryKeys;

	/**
	 * Stores settings only; no connection is opened until generateSql runs.
	 */
	public SqlMapXMLGeneratorIbatis(String driverClass, String jdbcUrl,
			String userId, String password, String srcPath, String resPath,
			String charset) {
		this.driverClass = driverClass;
		this.jdbcUrl = jdbcUrl;
		this.userId = userId;
		this.password = password;
		this.srcPath = srcPath;
		this.resPath = resPath;
		this.charset = charset;
	}

	/**
	 * Keys given here are not cleared by generateSql, so they apply to every later table until
	 * replaced; passing null or an empty array returns to discovery.
	 */
	public void setPrimaryKey(String[] primaryKeys) {
		this.primaryKeys = primaryKeys;
	}

	/**
	 * With every Java and folder argument null, no source or XML file is written, both select
	 * statements use java.util.HashMap as parameter and result class, and the SQL map text itself
	 * is returned.
	 */
	public String generateSql(String tableName, String namespace) {
		return generateSql(tableName, namespace, null, null, null, null, null,
				null);
	}

	/**
	 * @param modelPackageName
	 *            java model package name
	 * @param daoPackageName
	 *            java dao package name
	 * @param servicePackageName
	 *            java service package name
	 * @param className
	 *            java model class name
	 * @param xmlFolder
	 *            folder of the sql map file
	 * @param seqName
	 *            sequence used to generate the primary key
	 */
	public String generateSql(String tableName, String namespace,
			String modelPackageName, String daoPackageName,
			String servicePackageName, String className, String xmlFolder, String seqName) {
		Connection con = null;
		// Keys read from the table hold for this table only.
		boolean keysFromTable = primaryKeys == null || primaryKeys.length == 0;
		try {
			// Loads the JDBC driver class by name before DriverManager is asked for a connection.
			Class.forName(driverClass);
			con = DriverManager.getConnection(jdbcUrl, userId, password);
			dmd = con.getMetaData();
			// The query is run only so its ResultSetMetaData can describe the columns; no rows are
			// read from it.
			String sql = "select * from " + tableName;
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(sql);
			rsm = rs.getMetaData();
			if (primaryKeys == null || primaryKeys.length == 0) {

				// Column 4 of a JDBC getPrimaryKeys result is COLUMN_NAME; null catalog and schema
				// do not narrow the search.
				ResultSet rp = dmd.getPrimaryKeys(null, null, tableName);
				List lt = new Vector();
				while (rp.next()) {
					lt.add(rp.getString(4));
				}
				rp.close();
				if (lt.size() < 1) {
					// 如果没有找到主键，就默认把第一个字段看成主键
					lt.add(rsm.getColumnName(1));
				}
				if (lt.size() > 0) {
					// Copies the discovered names into the array that the writers and builders
					// below read.
					primaryKeys = new String[lt.size()];
					lt.toArray(primaryKeys);
				} else {
					System.out.println("表" + tableName
							+ "没有定义主键，强烈推荐定义主键！！！！！！！！！！！！");
				}
			}
			// The DAO and service writers run before the model writer; they read only primaryKeys,
			// while the model writer also walks rsm and returns the class name the select
			// statements use.
			generateJavaDao(daoPackageName, modelPackageName, className,
					namespace,seqName);
			generateJavaService(servicePackageName, daoPackageName,
					modelPackageName, className);
			// parameterClass is the model's full class name, java.util.HashMap when no model
			// package or class is given, or null if writing the model failed.
			String parameterClass = generateJavaModel(modelPackageName,
					className);
			String xmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			// The DOCTYPE names the iBATIS SQL Map 2.0 DTD, whose syntax (#property#, isNotEmpty,
			// $text$) the builders below emit.
			String xmlDocType = "<!DOCTYPE sqlMap PUBLIC \"-//iBATIS.com//DTD SQL Map 2.0//EN\" \"http://ibatis.apache.org/dtd/sql-map-2.dtd\">";
			String sqlMapXml = xmlStr + "\r\n" + xmlDocType + "\r\n"
					+ "<sqlMap namespace=\"" + namespace + "\">\r\n";
			// Two selects are built: queryModel takes the model as parameter and queryMap takes a
			// HashMap; both map rows into the same result class.
			sqlMapXml += "\r\n"
					+ generatSelectSql(tableName, namespace, parameterClass,
							parameterClass, "Model");
			sqlMapXml += "\r\n"
					+ generatSelectSql(tableName, namespace,
							"java.util.HashMap", parameterClass, "Map");
			sqlMapXml += "\r\n" + generatInsertSql(tableName, namespace);
			sqlMapXml += "\r\n" + generatUpdateSql(tableName, namespace);
			sqlMapXml += "\r\n" + generatDeleteSql(tableName, namespace);
			sqlMapXml += "\r\n</sqlMap>";
			st.close();
			if (xmlFolder != null) {
				String path = resPath + File.separator+xmlFolder ;
				File folder = new File(path);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				String fileName = path + File.separator + className + ".xml";
				OutputStreamWriter osw = new OutputStreamWriter(
						new FileOutputStream(fileName), charset);
				osw.write(sqlMapXml);
				osw.close();
			}
			// When both Java packages are given, the caller gets the Spring bean XML instead, and
			// the SQL map then exists only in the file written above, if xmlFolder was set.
			if (daoPackageName != null && servicePackageName != null) {
				return generateSpringConfig(daoPackageName,
						servicePackageName, className);
			}
			return sqlMapXml;
		} catch (Exception e) {
			// Any failure is printed and the method falls through to return an empty string.
			e.printStackTrace();
		}
		finally {
			// Discovered keys are cleared even after a failure, so the next table starts with
			// discovery again.
			if (keysFromTable) {
				primaryKeys = null;
			}
			try {
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Writes <Class>Dao.java under srcPath as a subclass of BaseDao whose methods call dao with
	 * statement ids namespace.toName(...), the same ids the SQL map builders give their
	 * statements.
	 */
	private void generateJavaDao(String packageName, String modelPackageName,
			String className, String namespace,String seqName) {
		// Returns without writing when the DAO package or class name is missing or blank.
		if (packageName == null || packageName.trim().equals("")
				|| className == null || className.trim().equals("")) {
			return;
		}
		String oldCls = className;
		String clz = modelPackageName + "." + className;
		className += "Dao";
		String pt = packageName;
		// Dots become path separators, so com.a.dao maps to srcPath/com/a/dao; a name without dots
		// is used as it is.
		if (packageName.indexOf(".") > 0) {
			pt = packageName.replace(".", File.separator);
		}
		String path = srcPath + File.separator + pt;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = path + File.separator + className + ".java";
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("package " + packageName + ";\r\n\r\n");
			sb.append("import " + clz + ";\r\n");
			sb.append("import java.util.List;\r\n");
			sb.append("import java.util.Map;\r\n");
			sb.append("import com.dalvonor.inf.ibatis.PageInfo;\r\n");
			sb.append("\r\n");
			sb.append("public class " + className
					+ " extends com.dalvonor.inf.ibatis.BaseDao{\r\n");

			sb.append("\tpublic " + oldCls + " create" + oldCls + "(" + oldCls
					+ " model){\r\n");
			// The MySQL flag only changes which sequence helper the emitted create method calls.
			String getSeqFunName ="super.getSequence";
			if( DBFactory.isMySql ){
				getSeqFunName ="super.getMySqlSequence";
			}
			// With a sequence name the id assignment is emitted live; otherwise it is emitted
			// commented out, and the insert statement then needs the key already set on the model,
			// since key columns are bound unconditionally.
			if( seqName!=null && seqName.trim().length()>0 ){
				sb.append("\t\tmodel.setId("+getSeqFunName +"(\"" + seqName + "\"));//如果主键是sequence生成\r\n");
			}
			else{
				sb.append("\t\t//model.setId("+getSeqFunName +"(\"seqName\"));//如果主键是sequence生成\r\n");
			}
			// For namespace user this emits dao.insert("user.insertUser",model).
			sb.append("\t\tdao.insert(\"" + namespace + "."
					+ toName("insert", namespace) + "\",model);\r\n");
			sb.append("\t\treturn model;\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\tpublic void delete" + oldCls + "(Object id){\r\n");
			sb.append("\t\tdao.delete(\"" + namespace + "."
					+ toName("delete", namespace) + "\",id);\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\tpublic void update" + oldCls + "(" + oldCls
					+ " model){\r\n");
			sb.append("\t\tdao.update(\"" + namespace + "."
					+ toName("update", namespace) + "\",model);\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\tpublic List<" + oldCls + "> query" + oldCls
					+ "ByModel(" + oldCls + " model){\r\n");
			sb.append("\t\treturn (List<" + oldCls
					+ ">)dao.queryForList(\"" + namespace + "."
					+ toName("queryModel", namespace) + "\",model);\r\n");
			sb.append("\t}\r\n\r\n");

			// The paged variants reuse the same statement id and pass the PageInfo as a third
			// argument.
			sb.append("\tpublic List<" + oldCls + "> query" + oldCls
					+ "ByModelPage(" + oldCls + " model,PageInfo page){\r\n");
			sb.append("\t\treturn (List<" + oldCls
					+ ">)dao.queryForList(\"" + namespace + "."
					+ toName("queryModel", namespace) + "\",model,page);\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\tpublic List<" + oldCls + "> query" + oldCls
					+ "ByMap(Map  map){\r\n");
			sb.append("\t\treturn (List<" + oldCls
					+ ">)dao.queryForList(\"" + namespace + "."
					+ toName("queryMap", namespace) + "\",map);\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\tpublic List<" + oldCls + "> query" + oldCls
					+ "ByMapPage(Map  map,PageInfo page){\r\n");
			sb.append("\t\treturn (List<" + oldCls
					+ ">)dao.queryForList(\"" + namespace + "."
					+ toName("queryMap", namespace) + "\",map,page);\r\n");
			sb.append("\t}\r\n\r\n");

			// The find methods reuse the list statements through queryForObject, so they expect
			// the set conditions to match at most one row.
			sb.append("\tpublic " + oldCls + " find" + oldCls + "ByModel("
					+ oldCls + " model){\r\n");
			sb.append("\t\treturn (" + oldCls
					+ ")dao.queryForObject(\"" + namespace + "."
					+ toName("queryModel", namespace) + "\",model);\r\n");
			sb.append("\t}\r\n");

			sb.append("\tpublic " + oldCls + " find" + oldCls + "ByMap(Map  map){\r\n");
			sb.append("\t\treturn (" + oldCls
					+ ")dao.queryForObject(\"" + namespace + "."  
					+ toName("queryMap", namespace) + "\",map);\r\n");
			sb.append("\t}\r\n");
			// findById takes one Object per key column, puts each into a map under its camelCase
			// name and runs the queryMap statement, whose isNotEmpty conditions then filter on
			// those keys; for keys USER_ID and ORG_ID with class User the signature is
			// findUserById(Object userId,Object orgId).
			if (primaryKeys != null && primaryKeys.length > 0) {
				sb.append("\tpublic " + oldCls + " find" + oldCls + "ById(");
				for (int i = 0; i < primaryKeys.length; i++) {
					if (i > 0) {
						sb.append(",");
					}
					String javaName = sql2JavaName(primaryKeys[i]);
					sb.append("Object " + javaName);
				}
				sb.append("){\r\n");
				sb.append("\t\tMap map=new java.util.HashMap();\r\n");
				for (int i = 0; i < primaryKeys.length; i++) {
					String javaName = sql2JavaName(primaryKeys[i]);
					sb.append("\t\tmap.put(\"" + javaName + "\"," + javaName
							+ ");\r\n");
				}
				sb.append("\t\treturn (" + oldCls
				+ ")dao.queryForObject(\"" + namespace + "."
				+ toName("queryMap", namespace) + "\",map);\r\n");
				sb.append("\t}\r\n");
			}
			sb.append("\r\n\r\n");
			sb.append("}");
			File file = new File(fileName);
			OutputStreamWriter osw = new OutputStreamWriter(
					new FileOutputStream(file), charset);
			osw.write(sb.toString());
			osw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds two bean definitions: the DAO bean gets its dao property from a bean named sqlMapDao,
	 * and the service bean receives the DAO through a property named daoVar, which matches the
	 * setter the service writer emits.
	 */
	private String generateSpringConfig(String daoPackageName,
			String servicePackageName, String className) {
		StringBuilder sb = new StringBuilder();
		// Only the first character is lowercased: UserInfo gives userInfoDao and userInfoService.
		String daoVar = className.toLowerCase().substring(0, 1)
				+ className.substring(1) + "Dao";
		String serviceVar = className.toLowerCase().substring(0, 1)
				+ className.substring(1) + "Service";
		String daoClass = daoPackageName + "." + className + "Dao";
		String serviceClass = servicePackageName + "." + className + "Service";

		sb.append("\t<!--dao spring config-->\r\n");
		sb.append("\t<bean id=\"" + daoVar + "\" class=\"" + daoClass
				+ "\">\r\n");
		sb.append("\t\t<property name=\"dao\" ref=\"sqlMapDao\"></property>\r\n");
		sb.append("\t</bean>\r\n\r\n");

		sb.append("\t<!--service spring config-->\r\n");
		sb.append("\t<bean id=\"" + serviceVar + "\" class=\"" + serviceClass
				+ "\">\r\n");
		sb.append("\t\t<property name=\"" + daoVar + "\" ref=\"" + daoVar
				+ "\"></property>\r\n");
		sb.append("\t</bean>\r\n");

		return sb.toString();
	}

	/**
	 * Writes <Class>Service.java, whose methods each forward to the same-named DAO method, so its
	 * method list must stay in step with generateJavaDao.
	 */
	private void generateJavaService(String packageName,
			String daoPackageName, String modelPackageName, String className) {
		if (packageName == null || packageName.trim().equals("")
				|| className == null || className.trim().equals("")) {
			return;
		}
		String modelClz = className;
		String daoVar = className.toLowerCase().substring(0, 1)
				+ className.substring(1) + "Dao";
		String modelClassName = modelPackageName + "." + className;
		String daoClassName = daoPackageName + "." + className + "Dao";
		String serviceClassName = className + "Service";

		String pt = packageName;
		if (packageName.indexOf(".") > 0) {
			pt = packageName.replace(".", File.separator);
		}
		String path = srcPath + File.separator + pt;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = path + File.separator + serviceClassName + ".java";
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("package " + packageName + ";\r\n\r\n");
			sb.append("import " + modelClassName + ";\r\n");
			sb.append("import " + daoClassName + ";\r\n");
			sb.append("import java.util.List;\r\n");
			sb.append("import java.util.Map;\r\n");
			sb.append("import com.dalvonor.inf.ibatis.PageInfo;\r\n");
			sb.append("\r\n");
			sb.append("public class " + serviceClassName + "{\r\n");
			sb.append("" + "  private " + className + "Dao "
					+ daoVar + ";\r\n\r\n");
			sb.append("\tpublic " + modelClz + " create" + modelClz + "("
					+ modelClz + " model){\r\n");
			sb.append("\t\treturn " + daoVar + ".create" + modelClz
					+ "(model);\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\tpublic void delete" + modelClz
					+ "(Object id){\r\n");
			sb.append("\t\t" + daoVar + ".delete" + modelClz
					+ "(id);\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\tpublic void update" + modelClz + "(" + modelClz
					+ " model){\r\n");
			sb.append("\t\t" + daoVar + ".update" + modelClz
					+ "(model);\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\tpublic List<" + modelClz + "> query"
					+ modelClz + "ByModel(" + modelClz
					+ " model){\r\n");
			sb.append("\t\treturn " + daoVar + ".query"
					+ modelClz + "ByModel(model);\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\tpublic List<" + modelClz + "> query" + modelClz
					+ "ByModelPage(" + modelClz + " model,PageInfo page){\r\n");
			sb.append("\t\treturn " + daoVar
					+ ".query" + modelClz+ "ByModelPage(model,page);\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\tpublic List<" + modelClz
					+ "> query" + modelClz 
					+ "ByMap(Map  map){\r\n");
			sb.append("\t\treturn " + daoVar 
					+ ".query" + modelClz
					+ "ByMap(map);\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\tpublic List<" + modelClz 
					+ "> query" + modelClz + "ByMapPage(Map  map,PageInfo page){\r\n");
			sb.append("\t\treturn " + daoVar 
					+ ".query" + modelClz + "ByMapPage(map,page);\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\tpublic " + modelClz + " find"
					+ modelClz + "ByModel(" + modelClz
					+ " model){\r\n");
			sb.append("\t\treturn " + daoVar 
					+ ".find" + modelClz 
					+ "ByModel(model);\r\n");
			sb.append("\t}\r\n");
			sb.append("\tpublic " + modelClz + " find"
					+ modelClz + "ByMap(Map  map){\r\n");
			sb.append("\t\treturn " + daoVar 
					+ ".find" + modelClz 
					+ "ByMap(map);\r\n");
			sb.append("\t}\r\n");
			// Builds the parameter list and the matching argument list in one pass, e.g. Object
			// userId,Object orgId and userId,orgId.
			if (primaryKeys != null && primaryKeys.length > 0) {
				sb.append("\tpublic " + modelClz 
						+ " find" + modelClz 
						+ "ById(");
				String str = "";
				for (int i = 0; i < primaryKeys.length; i++) {
					if (i > 0) {
						sb.append(",");
						str += ",";
					}
					String javaName = sql2JavaName(primaryKeys[i]);
					sb.append("Object " + javaName);
					str += javaName;
				}
				sb.append("){\r\n");
				sb.append("\t\treturn " + daoVar + ".find"
						+ modelClz + "ById(" + str + ");\r\n");
				sb.append("\t}\r\n");
			}
			// The setter name set<Class>Dao pairs with the property name daoVar used in
			// generateSpringConfig, which is how the DAO is injected.
			sb.append("\tpublic void set" + modelClz + "Dao(" + modelClz
					+ "Dao dao){\r\n");
			sb.append("\t\tthis." + daoVar + "=dao;\r\n");
			sb.append("\t}\r\n\r\n");

			sb.append("\r\n\r\n");
			sb.append("}");
			File file = new File(fileName);
			OutputStreamWriter osw = new OutputStreamWriter(
					new FileOutputStream(file), charset);
			osw.write(sb.toString());
			osw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Source text of a private helper copied into models that have LOB columns; it reads the
	 * stream in 1024-byte chunks until read returns no data, closes the stream and wraps any
	 * failure in a RuntimeException.
	 */
	private String streamToByteFunction() {
		StringBuilder sb = new StringBuilder();
		sb.append("\r\n\r\n\tprivate byte[] streamToByte(java.io.InputStream is) {\r\n");
		sb.append("\t\ttry {\r\n");
		sb.append("\t\t\tjava.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream(4096);\r\n");
		sb.append("\t\t\tbyte[] buf = new byte[1024];\r\n");
		sb.append("\t\t\tint len = 0;\r\n");
		sb.append("\t\t\twhile ((len = is.read(buf)) > 0) {\r\n");
		sb.append("\t\t\t\tbos.write(buf, 0, len);\r\n");
		sb.append("\t\t\t}\r\n");
		sb.append("\t\t\tbyte[] data = bos.toByteArray();\r\n");
		sb.append("\t\t\tis.close();\r\n");
		sb.append("\t\t\treturn data;\r\n");
		sb.append("\t\t} catch (Exception e) {\r\n");
		sb.append("\t\t\tthrow new RuntimeException(\r\n");
		sb.append("\t\t\t\t\t\"unkown type******:\", e);\r\n");
		sb.append("\t\t}\r\n");
		sb.append("\t}\r\n");
		return sb.toString();
	}

	/**
	 * Emits a byte[] getter for a LOB field held as Object: null stays null, a byte[] is returned
	 * directly, a BLOB is read from its binary stream and a CLOB from its ASCII stream through
	 * streamToByte, and any other type throws.
	 */
	private String createGetObjectFunction(String javaName) {
		StringBuilder sb = new StringBuilder();
		sb.append("\r\n\r\n\tpublic byte[] " + toMethod(javaName, "get")
				+ "() {\r\n");
		sb.append("\t\tif (this." + javaName + " == null)\r\n");
		sb.append("\t\t\treturn null;\r\n");
		sb.append("\t\tif (this." + javaName + " instanceof byte[]) {\r\n");
		sb.append("\t\t\treturn (byte[]) this." + javaName + ";\r\n");
		sb.append("\t\t}\r\n");
		// The emitted code names the oracle.sql driver classes, so a generated model with LOB
		// columns compiles only with that driver on the classpath.
		sb.append("\t\tif (this." + javaName + " instanceof oracle.sql.BLOB) {\r\n");
		sb.append("\t\t\ttry {\r\n");
		sb.append("\t\t\t\treturn streamToByte(((oracle.sql.BLOB) this."
				+ javaName + ").getBinaryStream());\r\n");
		sb.append("\t\t\t} catch (java.sql.SQLException e) {\r\n");
		sb.append("\t\t\t\tthrow new RuntimeException(\r\n");
		sb
				.append("\t\t\t\t\t\t\"getBinaryStream() SQLException occured!!!!\", e);\r\n");
		sb.append("\t\t\t}\r\n");
		sb.append("\t\t} else if (this." + javaName
				+ " instanceof oracle.sql.CLOB) {\r\n");
		sb.append("\t\t\ttry {\r\n");
		sb.append("\t\t\t\treturn streamToByte(((oracle.sql.CLOB) this."
				+ javaName + ").getAsciiStream());\r\n");
		sb.append("\t\t\t} catch (java.sql.SQLException e) {\r\n");
		sb.append("\t\t\t\tthrow new RuntimeException(\r\n");
		sb
				.append("\t\t\t\t\t\t\"getAsciiStream() SQLException occured!!!!\", e);\r\n");
		sb.append("\t\t\t}\r\n");
		sb.append("\t\t}\r\n");
		sb.append("\t\telse {\r\n");
		sb.append("\t\t\tthrow new RuntimeException(\"unkown type:\" + this."
				+ javaName + ".getClass());\r\n");
		sb.append("\t\t}\r\n");
		sb.append("\t}\r\n");
		return sb.toString();
	}

	/**
	 * Emits an Object setter that stores null, BLOB, byte[] or CLOB values as given and throws for
	 * any other type, so the field can hold either what the driver returns or bytes a caller
	 * supplies.
	 */
	private String createSetObjectFunction(String javaName) {
		StringBuilder sb = new StringBuilder();
		sb.append("\r\n\r\n\tpublic void " + toMethod(javaName, "set")
				+ "(Object data) {\r\n");
		sb.append("\t\tif (data == null) {\r\n");
		sb.append("\t\t\tthis." + javaName + " = null;\r\n");
		sb.append("\t\t\treturn;\r\n");
		sb.append("\t\t}\r\n");
		sb.append("\t\tif (data instanceof oracle.sql.BLOB) {\r\n");
		sb.append("\t\t\tthis." + javaName + " = (oracle.sql.BLOB) data;\r\n");
		sb.append("\t\t} else if (data instanceof byte[]) {\r\n");
		sb.append("\t\t\tthis." + javaName + " = (byte[]) data;\r\n");
		sb.append("\t\t} else if (data instanceof oracle.sql.CLOB) {\r\n");
		sb.append("\t\t\tthis." + javaName + " = (oracle.sql.CLOB) data;\r\n");
		sb.append("\t\t} else\r\n");
		sb.append("\t\t\tthrow new RuntimeException(\r\n");
		sb
				.append("\t\t\t\t\t\"BankCert.setContent(Object data):unknow data type!!!\"\r\n");
		sb.append("\t\t\t\t\t\t\t+ data.getClass());\r\n");
		sb.append("\t}\r\n");
		return sb.toString();
	}

	/**
	 * Writes the model class with one private field plus a getter and setter per column, and
	 * returns its full class name for use as parameterClass and resultClass.
	 */
	private String generateJavaModel(String packageName, String className) {
		if (packageName == null || packageName.trim().equals("")
				|| className == null || className.trim().equals("")) {
			// Without a model, the SQL map falls back to java.util.HashMap for parameters and
			// results.
			return "java.util.HashMap";
		}
		String clz = packageName + "." + className;
		String pt = packageName;
		if (packageName.indexOf(".") > 0) {
			pt = packageName.replace(".", File.separator);
		}
		String path = srcPath + File.separator + pt;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = path + File.separator + className + ".java";
		boolean useStreamFun = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("package " + packageName + ";\r\n\r\n");
			sb.append("public class " + className + "{\r\n");
			// Accessors are collected separately so all field declarations come first in the class
			// body.
			StringBuilder members = new StringBuilder();
			for (int i = 1; i <= rsm.getColumnCount(); i++) {
				String colName = rsm.getColumnName(i);
				String javaName = sql2JavaName(colName);
				// Example: a NUMERIC(10,2) column has scale 2 and becomes java.math.BigDecimal,
				// while NUMERIC(10,0) falls through to toTypeName and becomes Long.
				int type = rsm.getColumnType(i);
				// A NUMERIC column with fractional digits holds decimals, not whole numbers.
				String typeName = type == java.sql.Types.NUMERIC && rsm.getScale(i) > 0 ? "java.math.BigDecimal" : toTypeName(type);
				sb.append("    private " + typeName + " " + javaName + ";\r\n");
				// BLOB and CLOB columns map to Object and get the conversion accessors instead of
				// plain ones; the stream helper is added once per class, on the first such column.
				if ("Object".equals(typeName)) {
					if (!useStreamFun) {
						members.append(streamToByteFunction());
						useStreamFun = true;
					}
					members.append(createGetObjectFunction(javaName));
					members.append(createSetObjectFunction(javaName));
				} else {
					members.append("\r\n    public " + typeName + " "
							+ toMethod(javaName, "get") + "( ){\r\n");
					members.append("\t\t    return " + javaName + ";\r\n");
					members.append("    }\r\n");

					members.append("    public void " + toMethod(javaName, "set")
							+ "(" + typeName + " " + javaName + "){\r\n");
					members.append("\t\t    this." + javaName + "=" + javaName
							+ ";\r\n");
					members.append("    }\r\n");
				}
			}
			// 增加一个排序字段
			members
					.append("\r\n    public String getOrderField(){\r\n\t\t    return orderField;\r\n    }\r\n");
			members
					.append("    public void setOrderField(String orderField){\r\n\t\t    this.orderField = orderField;\r\n    }\r\n");
			// orderField backs the order-by switch in the generated select statements.
			sb.append("    private String orderField;\r\n");
			sb.append("\r\n\r\n");
			sb.append(members.toString());
			sb.append("}");
			File file = new File(fileName);
			OutputStreamWriter osw = new OutputStreamWriter(
					new FileOutputStream(file), charset);
			osw.write(sb.toString());
			osw.close();
			return clz;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uppercases only the first character: userName with get gives getUserName; an empty name
	 * throws from charAt.
	 */
	private String toMethod(String javaName, String method) {
		String name = "" + javaName.charAt(0);
		name = name.toUpperCase() + javaName.substring(1);
		return method + name;
	}

	/**
	 * Maps a java.sql.Types code to the Java type name written into the model; Object marks LOB
	 * columns that the model, insert and update builders treat specially, and unmapped codes yield
	 * the text unknowType.
	 */
	private String toTypeName(int t) {
		switch (t) {
		case java.sql.Types.BIT:
		case java.sql.Types.TINYINT:
		case java.sql.Types.SMALLINT:
			return "Integer";
		case java.sql.Types.BIGINT:
		// NUMERIC maps to Long here; only generateJavaModel promotes a NUMERIC with positive scale
		// to BigDecimal.
		case java.sql.Types.NUMERIC:
		case java.sql.Types.INTEGER:
			return "Long";
		case java.sql.Types.LONGVARCHAR:
			return "String";
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			return "String";
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
		case java.sql.Types.DOUBLE:
			return "Double";
		case java.sql.Types.DATE:
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
			return "java.util.Date";
		case java.sql.Types.BLOB:
			return "Object";
		case java.sql.Types.CLOB:
			return "Object";
		case java.sql.Types.DECIMAL:
			return "java.math.BigDecimal";
		case java.sql.Types.BOOLEAN:
			return "Boolean";
		case java.sql.Types.BINARY:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.LONGVARBINARY:
			return "byte[]";
		default:
			return "unknowType";
		}
	}

	/**
	 * Emits delete<Namespace>, whose where clause ANDs each key column against its camelCase
	 * property, e.g. USER_ID=#userId# and ORG_ID=#orgId#.
	 */
	protected String generatDeleteSql(String tableName, String namespace)
			throws Exception {
		String deleteSql = "<delete id=\"" + toName("delete", namespace)
				+ "\">";
		deleteSql += "\r\n delete from " + tableName;

		String where = "";
		if (primaryKeys != null) {
			for (int i = 0; i < primaryKeys.length; i++) {
				String colName = primaryKeys[i];
				String javaName = sql2JavaName(colName);
				if (i > 0) {
					where += " and ";
				}
				where += colName + "=#" + javaName + "#";
			}
		}
		// The loop only supplies a fallback: with no key columns, the first column becomes the
		// condition, so a table with columns never gets an empty where.
		for (int i = 1; i <= rsm.getColumnCount(); i++) { // 列序号从1开始
			String colName = rsm.getColumnName(i);
			String javaName = sql2JavaName(colName);
			if (where.equals("") && i == 1) {
				where += colName + "=#" + javaName + "#";
			}
		}
		deleteSql += "\r\nwhere " + where;
		deleteSql += "\r\n</delete>\r\n";
		return deleteSql;
	}

	/**
	 * Emits update<Namespace>, setting each non-key column whose property is not empty and
	 * filtering on the keys as the delete statement does.
	 */
	protected String generatUpdateSql(String tableName, String namespace)
			throws Exception {
		String updateSql = "<update id=\"" + toName("update", namespace)
				+ "\">";
		updateSql += "\r\n update " + tableName + " set ";

		String where = "";
		if (primaryKeys != null) {
			for (int i = 0; i < primaryKeys.length; i++) {
				String colName = primaryKeys[i];
				String javaName = sql2JavaName(colName);
				if (i > 0) {
					where += " and ";
				}
				where += colName + "=#" + javaName + "#";
			}
		}
		for (int i = 1; i <= rsm.getColumnCount(); i++) { // 列序号从1开始
			String colName = rsm.getColumnName(i);
			String javaName = sql2JavaName(colName);
			int type = rsm.getColumnType(i);
			String typeName = toTypeName(type);
			// The first column is always assigned to itself so that each following fragment can
			// start with its comma prepend; when that column is a key, its value is left
			// unchanged.
			if (i == 1) {
				updateSql += colName + "=" + colName + "";
			} else if (!isPrimaryKey(colName) && i > 1) {
				// LOB columns bind through Spring's BlobByteArrayTypeHandler, matching the byte[]
				// the model getter returns.
				if ("Object".equals(typeName)) {
					updateSql += "\r\n <isNotEmpty prepend=\",\" property=\""
							+ javaName
							+ "\">"
							+ "\r\n    "
							+ colName
							+ "=#"
							+ javaName
							+ ",handler=org.springframework.orm.ibatis.support.BlobByteArrayTypeHandler# "
							+ "\r\n </isNotEmpty>";
				} else {
					updateSql += "\r\n <isNotEmpty prepend=\",\" property=\""
							+ javaName
							+ "\">"
							+ "\r\n    "
							+ colName
							+ "=#"
							+ javaName
							+ "# "
							+ "\r\n </isNotEmpty>";
				}
			}
			if (where.equals("") && i == 1) {
				where += colName + "=#" + javaName + "#";
			}
		}
		updateSql += "\r\nwhere " + where;
		updateSql += "\r\n</update>\r\n";
		return updateSql;
	}

	/**
	 * Emits insert<Namespace>: key columns are listed and bound first without conditions, then
	 * each non-key column and its value are added only when its property is not empty, so the
	 * column and value lists stay aligned.
	 */
	protected String generatInsertSql(String tableName, String namespace)
			throws Exception {
		String insertSql = "<insert id=\"" + toName("insert", namespace) + "\">";
		insertSql += "\r\n insert into " + tableName + "(";
		String values = "";
		// For key ID and column USER_NAME the result is insert into T(ID, with USER_NAME added
		// under isNotEmpty, and values(#id#, with #userName# added under the same condition.
		if (primaryKeys != null) {
			for (int i = 0; i < primaryKeys.length; i++) {
				String colName = primaryKeys[i];
				String javaName = sql2JavaName(colName);
				if (i > 0) {
					insertSql += ",";
					values += ",";
				}
				insertSql += colName;
				values += "#" + javaName + "#";
			}
		}
		for (int i = 1; i <= rsm.getColumnCount(); i++) { // 列序号从1开始
			String colName = rsm.getColumnName(i);
			String javaName = sql2JavaName(colName);
			int type = rsm.getColumnType(i);
			String typeName = toTypeName(type);
			if (!isPrimaryKey(colName)) {

				insertSql += "\r\n <isNotEmpty prepend=\",\" property=\""
						+ javaName + "\">" + "\r\n    " + colName
						+ "\r\n </isNotEmpty>";
				if ("Object".equals(typeName)) {
					values += "\r\n <isNotEmpty prepend=\",\" property=\""
							+ javaName
							+ "\">"
							+ "\r\n    #"
							+ javaName
							+ ",handler=org.springframework.orm.ibatis.support.BlobByteArrayTypeHandler# "
							+ "\r\n </isNotEmpty>";
				} else {
					values += "\r\n <isNotEmpty prepend=\",\" property=\""
							+ javaName + "\">" + "\r\n    #" + javaName + "# "
							+ "\r\n </isNotEmpty>";
				}
			}
		}
		insertSql += ") ";
		insertSql += "\r\nvalues(\r\n" + values + "\r\n)";
		insertSql += "\r\n</insert>\r\n";
		return insertSql;
	}

	/**
	 * Emits query<strId><Namespace>, e.g. queryModelUser for strId Model and namespace user, the
	 * same id as toName("queryModel", ...) produces in the DAO.
	 */
	protected String generatSelectSql(String tableName, String namespace,
			String parameterClass, String resultClass, String strId)
			throws Exception {
		String selectSql = "<select id=\""
				+ toName("query" + strId, namespace)
				+ "\" parameterClass=\""
				+ parameterClass
				+ "\" resultClass=\""
				+ resultClass
				+ "\" >";
		selectSql += "\r\nselect ";
		String where = "";
		// Each key and non-key column becomes an optional equality on alias t, so only the
		// properties that are set filter the rows.
		if (primaryKeys != null) {
			for (int i = 0; i < primaryKeys.length; i++) {
				String colName = primaryKeys[i];
				String javaName = sql2JavaName(colName);
				colName = "t." + colName;
				where += "\r\n <isNotEmpty prepend=\"and\" property=\""
						+ javaName + "\">" + "\r\n     " + colName + "=#"
						+ javaName + "#" + "\r\n </isNotEmpty>";
			}
		}
		for (int i = 1; i <= rsm.getColumnCount(); i++) { // 列序号从1开始
			String colName = rsm.getColumnName(i);
			String cname = colName;
			String javaName = sql2JavaName(colName);
			// Columns are aliased to their camelCase property names so that rows map onto model
			// properties or map keys.
			colName = "t." + colName;
			if (i > 1) {
				selectSql += ",";
			}
			// Adds a line break before columns 4, 8, 12 and so on to keep the emitted text
			// readable.
			if (i % 4 == 0) {
				selectSql += "\r\n";
			}
			selectSql += colName + " as \"" + javaName + "\"";
			if (!isPrimaryKey(cname)) {
				where += "\r\n <isNotEmpty prepend=\"and\" property=\""
						+ javaName + "\">" + "\r\n     " + colName + "=#"
						+ javaName + "#" + "\r\n </isNotEmpty>";
			}
		}
		selectSql += "\r\n from " + tableName + " t ";
		// where 1=1 lets every optional condition start with its and prepend.
		selectSql += "\r\n where 1=1";
		selectSql += where;
		// 把排序字段写入sql
		selectSql += "\r\n<isEmpty prepend=\"order by\" property=\"orderField\">";
		// Without orderField the rows sort by the first column descending; with it, the
		// $orderField$ text is inserted literally as the order-by expression rather than bound as
		// a parameter.
		selectSql += "\r\n t." + rsm.getColumnName(1) + " desc";
		selectSql += "\r\n </isEmpty>";
		selectSql += "\r\n<isNotEmpty prepend=\"order by\" property=\"orderField\">";
		selectSql += "\r\n $orderField$";
		selectSql += "\r\n </isNotEmpty>";

		selectSql += "\r\n</select>\r\n";
		return selectSql;
	}

	/**
	 * Compares ignoring case, so a metadata column USER_ID matches a key given as user_id.
	 */
	private boolean isPrimaryKey(String colName) {
		if (primaryKeys == null)
			return false;
		for (int i = 0; i < primaryKeys.length; i++) {
			if (primaryKeys[i].equalsIgnoreCase(colName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uppercases the namespace's first character and prefixes the operation: insert and user give
	 * insertUser; an empty namespace throws.
	 */
	private String toName(String operation, String namespace) {
		String first = "" + namespace.charAt(0);
		String left = namespace.substring(1);
		return operation + first.toUpperCase() + left;
	}

	/**
	 * Puts an underscore before every ASCII capital and lowercases the result: userName gives
	 * user_name and UserName gives _user_name; null gives null.
	 */
	private String java2sqlName(Object obj) {
		if (obj == null) {
			return null;
		}
		String s = obj.toString();
		StringBuffer sqlBuffer = new StringBuffer(s.length() * 2);

		for (int i = 0; i < s.length(); ++i) {
			if ((s.charAt(i) >= 'A') && (s.charAt(i) <= 'Z')) {
				sqlBuffer.append('_');
			}
			sqlBuffer.append(s.charAt(i));
		}
		return sqlBuffer.toString().toLowerCase();

	}

	/**
	 * Drops underscores, uppercasing the character after one and lowercasing all others: USER_NAME
	 * gives userName, _ID gives Id and a__b gives aB; null gives null.
	 */
	private String sql2JavaName(Object obj) {

		if (obj == null) {
			return null;
		}
		String s = obj.toString();
		StringBuffer strBuffer = new StringBuffer(s.length());
		boolean upperNext = false;
		for (int i = 0; i < s.length(); ++i) {
			if (s.charAt(i) == '_') {
				upperNext = true;
			} else {
				if (upperNext) {
					strBuffer.append(Character.toUpperCase(s.charAt(i)));
					upperNext = false;
				} else {
					strBuffer.append(Character.toLowerCase(s.charAt(i)));
				}
			}
		}
		return strBuffer.toString();
	}
}
