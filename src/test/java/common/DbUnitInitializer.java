/*
 * Test helper, given a DataSource and a dataset directory through its setters, that replaces the
 * contents of the dataset's tables with the rows of its CSV files. populateDatabase needs both
 * setters called first; it borrows one connection and closes it when done, even on failure.
 */
package common;

import java.sql.Connection;

import javax.sql.DataSource;

import org.dbunit.database.DatabaseConfig;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.csv.CsvDataSet;
import org.dbunit.ext.mysql.MySqlDataTypeFactory;
import org.dbunit.operation.DatabaseOperation;
import org.springframework.core.io.Resource;

/**
 * Loads a DbUnit CSV dataset directory (table-ordering.txt and one CSV file per table) into a database with
 * CLEAN_INSERT.
 */
public class DbUnitInitializer {

    private DataSource dataSource;

    private Resource dataSetDir;

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataSetDir(Resource dataSetDir) {
        this.dataSetDir = dataSetDir;
    }

    public void populateDatabase() throws Exception {
        Connection connection = dataSource.getConnection();
        try {
            IDatabaseConnection dbUnitConnection = new DatabaseConnection(connection);
            DatabaseConfig config = dbUnitConnection.getConfig();
            // The MySQL type factory and backquote escaping let DbUnit map MySQL column types and
            // quote table and column names that are reserved words.
            config.setProperty(DatabaseConfig.PROPERTY_DATATYPE_FACTORY, new MySqlDataTypeFactory());
            config.setProperty(DatabaseConfig.PROPERTY_ESCAPE_PATTERN, "`?`");
            // CLEAN_INSERT deletes all rows of every table in the dataset, then inserts the CSV
            // rows.
            DatabaseOperation.CLEAN_INSERT.execute(dbUnitConnection, new CsvDataSet(dataSetDir.getFile()));
        } finally {
            connection.close();
        }
    }
}
