package com.esri.standardsql;

import com.esri.standardsql.datatyping.DataTypes;
import com.esri.standardsql.query.Name;
import com.esri.standardsql.query.QueryNode;
import com.esri.standardsql.query.Selection;
import com.esri.standardsql.query.SelectionList;
import com.esri.standardsql.query.Table;
import com.esri.standardsql.query.expression.And;
import com.esri.standardsql.query.expression.Column;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.query.visitors.QueryColumnQualifier;
import com.esri.standardsql.query.visitors.QueryReplacer;
import com.esri.standardsql.query.visitors.QueryVisitorReadOnly;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static java.sql.Types.BIGINT;
import static java.sql.Types.BIT;
import static java.sql.Types.BOOLEAN;
import static java.sql.Types.CHAR;
import static java.sql.Types.DATE;
import static java.sql.Types.DECIMAL;
import static java.sql.Types.DOUBLE;
import static java.sql.Types.FLOAT;
import static java.sql.Types.INTEGER;
import static java.sql.Types.LONGNVARCHAR;
import static java.sql.Types.LONGVARBINARY;
import static java.sql.Types.LONGVARCHAR;
import static java.sql.Types.NCHAR;
import static java.sql.Types.NUMERIC;
import static java.sql.Types.NVARCHAR;
import static java.sql.Types.REAL;
import static java.sql.Types.ROWID;
import static java.sql.Types.SMALLINT;
import static java.sql.Types.SQLXML;
import static java.sql.Types.TIME;
import static java.sql.Types.TIMESTAMP;
import static java.sql.Types.TINYINT;
import static java.sql.Types.VARCHAR;

/**
 * Utility class for manipulating and working with queries
 *
 */
public class QueryUtil {
	
	/**
	 * Replaces the column name used in the given selection list. If an occurrence of a given column name appears
	 * more than once in the selection list, all of them will be replaced.
	 * 
	 * @param list Original list of selections to be updated with replacement column names.
	 * @param columnReplacements New selection to replace function parameter selection(s).
	 * @param overrideExistingAliases If true, replaced fields will also have their aliases be replaced (if
	 *                                they exist). If false, aliases (if they exist) will be retained.
	 * @return New SelectionList object with updated column names.
	 */
	public static SelectionList replaceSelectionColumnNames(SelectionList list, 
			final Map<String, Selection> columnReplacements, final boolean overrideExistingAliases) {
		Collection<Selection> selections = list.getSelections();		
		List<Selection> newSelections = new ArrayList<>(selections.size());
		
		for (Selection selection : selections) {
			if (!(selection.getExpression() instanceof Column)) {
				newSelections.add(selection);
				continue;
			}
			
			Selection replacedSelection = columnReplacements.get(((Column) selection.getExpression()).getColumnName().getText());
			if (replacedSelection == null) {
				newSelections.add(selection);
				continue;
			}
			
			// Keep this selection's alias unless it has none or overriding is requested.
			Name alias = selection.getAlias();
			if (alias == null || overrideExistingAliases) {
				alias = replacedSelection.getAlias();
			}
			
			newSelections.add(new Selection(replacedSelection.getExpression(), replacedSelection.isAsterisk(), alias));
		} 
		
		return new SelectionList(newSelections);
	}
		
	/**
	 * Replaces occurrences of a given set of column names in the supplied query with replacement expressions.
	 * 
	 * @param node The query in which replacements are made.
	 * @param columnNamesAndReplacements A "replacements" map of column names and their replacement
	 *                                      expressions.
	 * 
	 * @return The query with replacements having been made.
	 * 
	 */
	public static QueryNode replaceAllColumnNames(QueryNode node, Map<String, Expression> columnNamesAndReplacements) {
		QueryReplacer replacer = new QueryReplacer(columnNamesAndReplacements);
		return replacer.visit(node);
		
	}
	
	/**
	 * Removes aliases from selection list
	 * @param list
	 * @return new list of selections with no aliased selections
	 */
	public static SelectionList removeAliases(SelectionList list) {	
		List<Selection> newSelections = list.getSelections().stream().map(selection ->{return new Selection(
				selection.getExpression(), selection.isAsterisk(), null);}).collect(Collectors.toList());
		return new SelectionList(newSelections);	
	}
	
	/**
	 * Adds a column qualifier to the given expression.
	 * @param expression An expression to be qualified.
	 * @param table A table object whose name can be used to qualify the columns of the expression.
	 * @param overrideExistingQualifiers Set to true to override existing column qualifiers that do not match the given table.
	 * @return
	 */
	public static Expression addColumnQualifier(Expression expression, Table table, boolean overrideExistingQualifiers) {
		QueryColumnQualifier qualifier = new QueryColumnQualifier(table, overrideExistingQualifiers);
		return (Expression) qualifier.visit(expression);
	}
	
	/**
	 * Combines two {@link Expression}s using the <code>AND</code> operator. When one of
	 * the two expressions are null, only the non-null expression is returned.  If both are
	 * null, null is returned.
	 * @param left
	 * @param right
	 * @return
	 * @throws StandardSqlException
	 */
	public static Expression and(Expression left, Expression right) throws StandardSqlException {
		if (left == null) {
			return right;
		}
		
		if (right == null) {
			return left;
		}
		
		return new And(left, right);	
	}
	
	/**
	 * Get all column names in a query
	 * @param query
	 * @return All column names in a query
	 */
    public static Set<String> getAllColumnNames(QueryNode query) {
		Set<String> columnNames = new HashSet<String>();
		new QueryVisitorReadOnly() {
			@Override
			public Void visit(Column column) {
				Name columnName = column.getColumnName();
				columnNames.add(columnName.getText());
				return null;
			}
		}.visit(query);
		return columnNames;
	}
    
    /**
	 * Java SQL types that represent decimals (see {@link java.sql.Types})
	 */
	private static final List<Integer> DECIMAL_TYPES = List.of(DECIMAL, DOUBLE, FLOAT, NUMERIC, REAL);

	/**
	 * Java SQL types that represent integers (see {@link java.sql.Types});
	 * {@link DataTypes#BOOLEAN_SMALLINT} is an additional code that is not defined by {@link java.sql.Types}.
	 */
	private static final List<Integer> INTEGER_TYPES = List.of(BIGINT, INTEGER, ROWID, SMALLINT, TINYINT,
			DataTypes.BOOLEAN_SMALLINT);

	/**
	 * Java SQL types that represent strings (see {@link java.sql.Types})
	 */
	private static final List<Integer> STRING_TYPES = List.of(LONGNVARCHAR, CHAR, VARCHAR, LONGVARBINARY, LONGVARCHAR,
			NVARCHAR, NCHAR, SQLXML);

	/**
	 * Java SQL types that represent temporal types (see {@link java.sql.Types})
	 */
	private static final List<Integer> TEMPORAL_TYPES = List.of(DATE, TIME, TIMESTAMP);

	/**
	 * Java SQL types that represent boolean types (see {@link java.sql.Types})
	 */
	private static final List<Integer> BOOLEAN_TYPES = List.of(BOOLEAN, BIT);

	/**
	 * @param javaSqlTypeCode JDBC type as defined by {@link java.sql.Types}
	 * @return returns true if the JDBC type is a decimal type.
	 */
	public static boolean isDecimal(Integer javaSqlTypeCode) {
		return javaSqlTypeCode != null && DECIMAL_TYPES.contains(javaSqlTypeCode);
	}

	/**
	 * @param javaSqlTypeCode JDBC type as defined by {@link java.sql.Types}
	 * @return returns true if the JDBC type is an integer type.
	 */
	public static boolean isInteger(Integer javaSqlTypeCode) {
		return javaSqlTypeCode != null && INTEGER_TYPES.contains(javaSqlTypeCode);
	}

	/**
	 * @param javaSqlTypeCode JDBC type as defined by {@link java.sql.Types}
	 * @return returns true if the JDBC type is either an integer type or a decimal type.
	 */
	public static boolean isNumeric(Integer javaSqlTypeCode) {
		return isInteger(javaSqlTypeCode) || isDecimal(javaSqlTypeCode);
	}

	/**
	 * @param javaSqlTypeCode JDBC type as defined by {@link java.sql.Types}
	 * @return returns true if the JDBC type is a string.
	 */
	public static boolean isString(Integer javaSqlTypeCode) {
		return javaSqlTypeCode != null && STRING_TYPES.contains(javaSqlTypeCode);
	}

	/**
	 * @param javaSqlTypeCode JDBC type as defined by {@link java.sql.Types}
	 * @return returns true if the JDBC type is a temporal type.
	 */
	public static boolean isTemporal(Integer javaSqlTypeCode) {
		return javaSqlTypeCode != null && TEMPORAL_TYPES.contains(javaSqlTypeCode);
	}

	/**
	 * @param javaSqlTypeCode JDBC type as defined by {@link java.sql.Types}
	 * @return returns true if the JDBC type is a boolean.
	 */
	public static boolean isBoolean(Integer javaSqlTypeCode) {
		return javaSqlTypeCode != null && BOOLEAN_TYPES.contains(javaSqlTypeCode);
	}

}
