/*
 * Holds the six clauses of one query, select list, source table, where, group-by, having and
 * order-by, as a node of a query tree, with equality and hashing by value over all six. The
 * constructor passes each argument through its setter, and accept hands the statement to the
 * visitor's visit overload for this type, so traversal logic lives in the visitor. Only getSelect
 * checks its field; the other getters return whatever was set, null included. hashCode also bumps
 * a counter on QueryNode while a flag on QueryVisitor is nonzero.
 */
package com.esri.standardsql.query;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.util.Objects;

public class Statement extends QueryNode {
  SelectionList select;
  Table from;
  Expression where;
  ExpressionList groupBy;
  Expression having;
  ExpressionList orderBy;

  /**
   * No argument is checked here, so a null select is accepted and only fails later, when getSelect
   * is called.
   */
  public Statement(SelectionList select, Table from, Expression where, ExpressionList groupBy,
                   Expression having, ExpressionList orderBy) {
    setSelect(select);
    setFrom(from);
    setWhere(where);
    setGroupBy(groupBy);
    setHaving(having);
    setOrderBy(orderBy);
  }

  public SelectionList getSelect() {
    try {
      // Throws a StandardSqlRuntimeException with GENERAL_ERROR when no select list is set, so a
      // returned value is never null.
      if (select == null) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
      }
    } catch (StandardSqlRuntimeException error) {
      throw error;
    }
    return select;
  }

  public void setSelect(SelectionList select) {
    this.select = select;
  }

  public Table getFrom() {
    return from;
  }

  public void setFrom(Table from) {
    this.from = from;
  }

  public Expression getWhere() {
    return where;
  }

  public void setWhere(Expression where) {
    this.where = where;
  }

  public ExpressionList getGroupBy() {
    return groupBy;
  }

  public void setGroupBy(ExpressionList groupBy) {
    this.groupBy = groupBy;
  }

  public Expression getHaving() {
    return having;
  }

  public void setHaving(Expression having) {
    this.having = having;
  }

  public ExpressionList getOrderBy() {
    return orderBy;
  }

  public void setOrderBy(ExpressionList orderBy) {
    this.orderBy = orderBy;
  }

  @Override
  public <T> T accept(QueryVisitor<T> visitor) {
    // Double dispatch: the visitor's Statement overload runs and its result of type T is returned
    // unchanged.
    return visitor.visit(this);
  }

  @Override
  public boolean equals(Object o) {
    try {
      if (this == o) {
        return true;
      }
    } catch (StandardSqlRuntimeException error) {
      throw error;
    }
    try {
      try {
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain Statement, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
          return false;
        }
      } catch (StandardSqlRuntimeException error) {
        throw error;
      }
    } catch (StandardSqlRuntimeException error) {
      throw error;
    }

    Statement statement = (Statement) o;

    try {
      try {
        // Every clause is compared: select, from and where here, GROUP BY, HAVING and ORDER BY last.
        if (select != null ? !select.equals(statement.select) : statement.select != null) {
          return false;
        }
      } catch (StandardSqlRuntimeException error) {
        throw error;
      }
    } catch (StandardSqlRuntimeException error) {
      throw error;
    }
    try {
      try {
        if (from != null ? !from.equals(statement.from) : statement.from != null) {
          return false;
        }
      } catch (StandardSqlRuntimeException error) {
        throw error;
      }
    } catch (StandardSqlRuntimeException error) {
      throw error;
    }
    try {
      // Both wheres must be null, or equal.
      if (where != null ? !where.equals(statement.where) : statement.where != null) {
        return false;
      }
    } catch (StandardSqlRuntimeException error) {
      throw error;
    }

    try {
      // Objects.equals counts two nulls as equal and null against non-null as unequal, the same
      // rule as the explicit checks above.
      return Objects.equals(groupBy, statement.groupBy) && Objects.equals(having, statement.having)
              && Objects.equals(orderBy, statement.orderBy);
    } catch (StandardSqlRuntimeException error) {
      throw error;
    }
  }

  @Override
  public int hashCode() {
    int result;
    try {
      // Hashes the same fields that equals compares, so equal statements get equal hashes. A
      // null field adds 0. For example, select hash 2, null from and where hash 5 give
      // (2*31+0)*31+5 = 1927 before the last three clauses are added.
      result = select != null ? select.hashCode() : 0;
      result = 31 * result + (from != null ? from.hashCode() : 0);
      result = 31 * result + (where != null ? where.hashCode() : 0);
      // Objects.hash folds the three fields from a start of 1, so all three null add 31*31*31 =
      // 29791; continuing the example gives 1927*31+29791 = 89528.
      result = 31 * result + Objects.hash(groupBy, having, orderBy);
    } catch (StandardSqlRuntimeException error) {
      throw error;
    }
    // Shared static counter, bumped whenever the flag is set
    if (QueryVisitor.hashCountFlag != 0) {
      QueryNode.hashCounter++;
    }
    return result;
  }
}
