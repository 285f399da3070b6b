package com.esri.standardsql;

import com.esri.standardsql.datatyping.DatatypeValidator;
import com.esri.standardsql.evaluation.LiteralEvaluator;
import com.esri.standardsql.validation.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class from which all builders inherit.
 *
 */
public abstract class StandardSqlBuilder {
	
	/**
	 * Default literal evaluator.
	 */
	protected LiteralEvaluator literalEvaluator = null; 
	/**
	 * Default validator.
	 */
	protected Validator validator = null;
	/**
	 * Default datatype validator.
	 */
	protected DatatypeValidator datatypeValidator = null;
	
	protected DatetimeParseStyle datetimeParseStyle;
	
	/**
	 * Metadata storage.
	 */
	protected final List<Metadata> metadataList = new ArrayList<Metadata>();
	
	/**
	 * Protected constructor allows instantiation only through subclasses
	 * (use the builder design pattern).
	 */
	protected StandardSqlBuilder() {}
	
	/**
	 * Sets the evaluator used while parsing the SQL.
	 * @param evaluator
	 * @return
	 */
	public StandardSqlBuilder evaluator(LiteralEvaluator evaluator) {
		this.literalEvaluator = evaluator;
		return this;
	}
	
	/**
	 * Sets the validator used while parsing the SQL.
	 * @param validator
	 * @return
	 */
	public StandardSqlBuilder validator(Validator validator) {
		this.validator = validator;
		return this;
	}
	
	/**
	 * Sets the datatype validator used when parsing the SQL.
	 * @param datatypeValidator
	 * @return
	 */
	public StandardSqlBuilder validator(DatatypeValidator datatypeValidator) {
		this.datatypeValidator = datatypeValidator;
		return this;
	}
	
	/**
	 * Constructs a new StandardSql object with the given parameters.
	 * @return
	 */
	public abstract StandardSql build();

	/**
	 * Adds metadata to the builder.
	 * @param metadata
	 * @return
	 */
	public StandardSqlBuilder addMetadata(Metadata metadata) {
		if (metadata == null) {
			return this;
		}
		this.metadataList.add(metadata);
		return this;
	}
	
	/**
	 * Adds a list of metadata to the builder.
	 * @param metadata
	 * @return
	 */
	public StandardSqlBuilder addMetadata(List<Metadata> metadata) {
		if (metadata == null || metadata.isEmpty()) {
			return this;
		}
		this.metadataList.addAll(metadata);
		return this;
	}
	
	/**
	 * Clear the metadata that will be applied to the generated {@link StandardSql} object.
	 * @return The builder.
	 */
	public StandardSqlBuilder clearMetadata() {
		this.metadataList.clear();
		return this;
	}
	
	/**
	 * Set the style of datetime parsing for the parser.
	 * @return The builder
	 */
	public StandardSqlBuilder datetimeParseStyle(DatetimeParseStyle datetimeParseStyle) {
		this.datetimeParseStyle = datetimeParseStyle;
		return this;
	}
}
