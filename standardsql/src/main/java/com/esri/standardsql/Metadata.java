package com.esri.standardsql;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Metadata about the fields of a given data source.
 * 
 * Metadata is optional, but may be passed in to some of the API methods. When supplied, it may be used to
 * enforce semantic correctness on queries.
 *
 */
public class Metadata {

	// Delegated type information without case information.
	private final Map<String, Integer> fieldTypes;
	private final Map<String, FieldInfo> fieldInfos; // Caches case insensitive field information.
	private final String table;
	private final String schema;
	private final String catalog;
	private final Boolean caseInsensitiveWhenUnquoted;
	
	/**
	 * Instantiate the object.
	 * @param builder
	 */
	private Metadata(MetadataBuilder builder) {
		// Note that the field types are keyed by name. The name
		// is the value of the field as it exists.  Field names may
		// or may not be case-sensitive, depending on the environment.
		// For this reason, both case sensitive and case insensitive field
		// matching is supported here.
		this.fieldTypes = builder.fieldTypes;
		this.fieldInfos = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// Also, store a case insensitive field name to field type mapping
		// in the metadata and map that case insensitively.
		for (Entry<String, Integer> entry : this.fieldTypes.entrySet()) {
			fieldInfos.put(entry.getKey(), new FieldInfo(entry.getKey(), entry.getValue()));
		}
		this.table = builder.table;
		this.schema = builder.schema;
		this.catalog = builder.catalog;
		this.caseInsensitiveWhenUnquoted = builder.caseInsensitiveWhenUnquoted;
	}
	
	/**
	 * Instantiate the object.
	 * 
	 * This constructor is deprecated.
	 * 
	 * @param fieldTypeMap
	 * @param table
	 * @param schema
	 * @param catalog
	 * 
	*/
	@Deprecated
	public Metadata(Map<String, Integer> fieldTypeMap, String table, String schema, String catalog) {
		this.fieldTypes = new HashMap<>(fieldTypeMap);
		this.fieldInfos = new TreeMap<String, FieldInfo>(String.CASE_INSENSITIVE_ORDER);
		for (Entry<String, Integer> entry : fieldTypeMap.entrySet()) {
			fieldInfos.put(entry.getKey(), new FieldInfo(entry.getKey(), entry.getValue()));
		}
		this.table = table;
		this.schema = schema;
		this.catalog = catalog;
		// Set this to true by default.
		this.caseInsensitiveWhenUnquoted = true; 
	}
	
	/**
	 * Returns true if the field is known, otherwise, false.
	 * 
	 * @param field The name of the field.
	 * @param caseInsensitive True for case insensitive comparison.
	 * @return
	 */
	public boolean contains(String field, boolean caseInsensitive) {
		if (caseInsensitive) {
			return fieldInfos.containsKey(field);
		}
		
		return fieldTypes.containsKey(field);
	}
		
	/**
	 * Returns the field type.
	 * @param field The name of the field.
	 * @param caseInsensitive True for case insensitive comparison.
	 * @return
	 */
	public Integer getFieldType(String field, boolean caseInsensitive) {
		if (caseInsensitive) {
			FieldInfo info = fieldInfos.get(field);
			return info == null ? null : info.type;
		}
		
		return fieldTypes.get(field);
	}
	
	public String getTable() {
		return table;
	}
	
	public String getSchema() {
		return schema;
	}
	
	public String getCatalog() {
		return catalog;
	}
	
	/**
	 * Returns the actual case insensitive field name.
	 * @param name
	 * @return
	 */
	public String getNameCaseInsensitive(String name) {
		return fieldInfos.get(name) == null
				? null
			    : fieldInfos.get(name).name;	
	}
	
	/**
	 * Indiciates whether fields should be treated in a case insensitive manner when
	 * referenced in unquoted form.
	 * @return
	 */
	public Boolean getCaseInsensitiveWhenUnquoted() {
		return caseInsensitiveWhenUnquoted;
	}
	
	/**
	 * Contains information about a field.
	 *
	 */
	private static class FieldInfo {
		private final String name;
		private final Integer type;
		
		public FieldInfo(String name, Integer type) {
			this.name = name;
			this.type = type;
		}
	}
	
	/**
	 * Provides a builder for the metadata.
	 *
	 */
	public static class MetadataBuilder {
		private final Map<String, Integer> fieldTypes = new HashMap<>();
		private String  table = null;
		private String  schema = null;
		private String  catalog = null;
		private boolean caseInsensitiveWhenUnquoted = false;

		/**
		 * Instantiates the builder.
		 */
		public MetadataBuilder() {
		}
			
		/**
		 * Constructs the Metadata object with the provided information.
		 * @return
		 */
		public Metadata build() {
			return new Metadata(this);
		}
		
		/**
		 * Indicates whether fields should be treated in a case insensitive manner when
		 * referenced in unquoted form.  The default is false.
		 * @param caseInsensitiveWhenUnquoted
		 * @return
		 */
		public MetadataBuilder caseInsensitiveWhenUnquoted(boolean caseInsensitiveWhenUnquoted) {
			this.caseInsensitiveWhenUnquoted = caseInsensitiveWhenUnquoted;
			return this;
		}
		
		/**
		 * Sets the catalog name in the metadata.
		 * @param catalog
		 * @return
		 */
		public MetadataBuilder catalog(String catalog) {
			this.catalog = catalog;
			return this;
		}
		
		/**
		 * Sets the schema name for the metadata.
		 * @param schema
		 * @return
		 */
		public MetadataBuilder schema(String schema) {
			this.schema = schema;
			return this;
		}
		
		/**
		 * Sets the table name for the metadata.
		 * @param table
		 * @return
		 */
		public MetadataBuilder table(String table) {
			this.table = table;
			return this;
		}
				
		/**
		 * Add a field, given its name as a String and its type as 
		 * a {@link java.sql.Types}-enumerated type.
		 * @param field
		 * @param type
		 * @return
		 */
		public MetadataBuilder addField(String field, int type) {
			this.fieldTypes.put(field, type);
			return this;
		}
		
		public MetadataBuilder addFields(Map<String, Integer> fields) {
			this.fieldTypes.putAll(fields);
			return this;
		}
	}

}
