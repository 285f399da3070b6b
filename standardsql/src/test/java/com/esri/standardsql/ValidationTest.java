/*
 * Checks that StandardSql refuses expressions according to its configured validator. The cases
 * cover the parse-tree validator's builder switches (aggregates, quoted names, reserved words),
 * function parameter counts, column lookup against metadata, and the datatype validator's type
 * checks. Each case builds a parser from a validator builder plus metadata. It then either parses
 * the expression or expects a StandardSqlException whose error code and message are checked
 * through a shared helper.
 */
package com.esri.standardsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.standardsql.datatyping.DatatypeValidatorBase;
import com.esri.standardsql.validation.ValidatorBase;
import com.esri.standardsql.validation.ValidatorBuilder;

import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;

class ValidationTest {

    /**
     * Builds the validator and passes the metadata varargs as one list. With no metadata given,
     * List.of yields an empty list.
     */
    private static StandardSql parser(ValidatorBuilder validator, Metadata... metadata) {
        return new StandardSql.Builder().validator(validator.build()).addMetadata(List.of(metadata)).build();
    }

    /**
     * Fails unless parsing throws StandardSqlException with the given code and a message
     * containing detail. An empty detail checks only the code, since every string contains "".
     */
    private static void assertRefused(StandardSql sql, String text, StandardSqlErrorCodes code, String detail) {
        StandardSqlException e = assertThrows(StandardSqlException.class, () -> sql.getExpression(text), text);
        assertEquals(code, e.getErrorCode(), text);
        assertTrue(e.getMessage().contains(detail), e.getMessage());
    }

    @Test
    void parseTreeValidationRefusesWhatItsBuilderDoesNotAllow() throws Exception {
        StandardSql defaults = parser(new ValidatorBase.Builder());
        assertRefused(defaults, "AVG(pop) > 1", StandardSqlErrorCodes.AGGREGATE_FUNCTION_NOT_ALLOWED, "AVG(pop)");
        parser(new ValidatorBase.Builder().allowAggregateFunctions(true)).getExpression("AVG(pop) > 1");

        defaults.getExpression("\"pop\" > 1");
        assertRefused(parser(new ValidatorBase.Builder().allowQuotedNames(false)), "\"pop\" > 1",
                StandardSqlErrorCodes.QUOTED_NAME_NOT_ALLOWED, "pop");

        // With pop reserved, unquoted POP is refused, but the quoted form below still parses.
        StandardSql reserved = parser(new ValidatorBase.Builder().reservedWords(List.of("pop")));
        assertRefused(reserved, "POP > 1", StandardSqlErrorCodes.RESERVED_WORD, "POP");
        reserved.getExpression("\"pop\" > 1");

        // ABS given two arguments is refused for its parameter count.
        assertRefused(defaults, "ABS(1, 2) > 0", StandardSqlErrorCodes.INCORRECT_FUNCTION_PARAMETERS, "ABS");

        Metadata sensitive = new Metadata.MetadataBuilder().addField("pop", Types.INTEGER).build();
        // Metadata is case sensitive by default, so POP does not match field pop.
        assertRefused(parser(new ValidatorBase.Builder(), sensitive), "nope > 1", StandardSqlErrorCodes.UNKNOWN_COLUMN, "nope");
        assertRefused(parser(new ValidatorBase.Builder(), sensitive), "POP > 1", StandardSqlErrorCodes.UNKNOWN_COLUMN, "POP");
        // Case-insensitive matching covers only unquoted names, so quoted "POP" is still unknown
        // below.
        Metadata insensitive = new Metadata.MetadataBuilder().addField("pop", Types.INTEGER)
                .caseInsensitiveWhenUnquoted(true).build();
        parser(new ValidatorBase.Builder(), insensitive).getExpression("POP > 1");
        assertRefused(parser(new ValidatorBase.Builder(), insensitive), "\"POP\" > 1", StandardSqlErrorCodes.UNKNOWN_COLUMN, "POP");
    }

    @Test
    void datatypeValidationRefusesMismatchedTypes() throws Exception {
        Metadata metadata = new Metadata.MetadataBuilder().addField("pop", Types.INTEGER)
                .addField("name", Types.VARCHAR).addField("d", Types.DATE).build();
        StandardSql sql = new StandardSql.Builder().validator(new DatatypeValidatorBase.Builder().build())
                .addMetadata(metadata).build();
        // These mix types that must be accepted: a date minus an integer compared with a date, and
        // CASE branches where NULL does not conflict with integers.
        for (String valid : List.of("UPPER(name) = 'A'", "pop + 1 > 2", "d - 1 < CURRENT_DATE", "d BETWEEN DATE '2020-01-01' AND CURRENT_DATE",
                "CASE WHEN pop = 1 THEN NULL WHEN pop = 2 THEN 3 ELSE 5 END > 2", "CASE WHEN pop = 1 THEN NULL ELSE 5 END > 2")) {
            sql.getExpression(valid);
        }
        // Each breaks a type rule, such as a string branch in an integer CASE or a non-integer
        // SUBSTRING position.
        for (String invalid : List.of("UPPER(pop) = 'A'", "pop || 'a' = 'b'", "name > 1", "d = TIME '10:00:00'", "NOT pop", "SUBSTRING(name FROM 1.5 FOR 2) = 'a'",
                "CASE WHEN pop = 1 THEN NULL WHEN pop = 2 THEN 3 ELSE 'a' END > 2")) {
            assertRefused(sql, invalid, StandardSqlErrorCodes.INVALID_DATA_TYPE, "");
        }

        // With BOOLEAN required, the whole expression must yield a boolean, so pop + 1 is refused.
        StandardSql bool = new StandardSql.Builder()
                .validator(new DatatypeValidatorBase.Builder().requiredDatatype(Types.BOOLEAN).build())
                .addMetadata(metadata).build();
        assertRefused(bool, "pop + 1", StandardSqlErrorCodes.INVALID_DATA_TYPE, "pop + 1");
        bool.getExpression("pop > 1");
    }
}
