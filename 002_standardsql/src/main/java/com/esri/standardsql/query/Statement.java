package com.esri.standardsql.query;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

public class Statement extends QueryNode {
  SelectionList select;
  Table from;
  Expression where;
  ExpressionList groupBy;
  Expression having;
  ExpressionList orderBy;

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
      // Unlike the other getters, a missing select is not returned as null but raised as
      // GENERAL_ERROR.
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
        // Exact class match, so a subclass instance is never equal to a plain Statement.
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
        // Only select, from and where are compared, so statements that differ only in GROUP BY,
        // HAVING or ORDER BY count as equal.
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
      // When where is set, its equals decides the result. Otherwise the other statement's where
      // must also be null.
      if (where != null) {
        return where.equals(statement.where);
      }
    } catch (StandardSqlRuntimeException error) {
      throw error;
    }

    try {
      return statement.where == null;
    } catch (StandardSqlRuntimeException error) {
      throw error;
    }
  }

  @Override
  public int hashCode() {
    int flag = QueryVisitor.b;
    int result;
    try {
      // Hashes the same three fields that equals compares, so equal statements get equal hashes. A
      // null field adds 0. For example, select hash 2, null from and where hash 5 give
      // (2*31+0)*31+5 = 1927.
      result = select != null ? select.hashCode() : 0;
      result = 31 * result + (from != null ? from.hashCode() : 0);
      result = 31 * result + (where != null ? where.hashCode() : 0);
    } catch (StandardSqlRuntimeException error) {
      throw error;
    }
    // Shared static counter, bumped whenever the flag is set
    if (flag != 0) {
      int counter = QueryNode.c;
      counter++;
      QueryNode.c = counter;
    }
    return result;
  }
}
