package com.vmops.persistence.hibernate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

import com.vmops.internal.persistence.AccountNumberGenerator;

/**
 * {@link AccountNumberGenerator} on the auto-increment column of table account_number_sequence, which starts
 * beyond the seeded account ids and never hands out a number twice (even when the transaction rolls back).
 */
@Repository
public class AccountNumberGeneratorImpl implements AccountNumberGenerator {

    /**
     * Set only through setDataSource; next() needs it set first.
     */
    private JdbcTemplate jdbcTemplate;

    @Autowired
    public void setDataSource(DataSource dataSource) {
        jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * Each call inserts one empty row and hands out its auto-increment key as the account number.
     */
    @Override
    public Long next() {
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(new PreparedStatementCreator() {
            @Override
            public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                // The row carries no data; only its generated key matters. Without
                // RETURN_GENERATED_KEYS the key holder would stay empty.
                return connection.prepareStatement("insert into account_number_sequence () values ()",
                        PreparedStatement.RETURN_GENERATED_KEYS);
            }
        }, keyHolder);
        // The key of the single inserted row.
        return keyHolder.getKey().longValue();
    }
}
