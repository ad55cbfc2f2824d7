package com.hyphenate.kefusdk.gsonmodel.customer;

import java.util.List;

/**
 * Gson model of a customer-detail response: a status string plus the customer entity.
 */
public class CustomerInfoResponse {

    private String status;
    private EntityBean entity;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public EntityBean getEntity() {
        return entity;
    }

    public void setEntity(EntityBean entity) {
        this.entity = entity;
    }

    /**
     * Fields left absent in the JSON stay null for lists and objects and 0 for longs, so callers
     * should check the lists before iterating them.
     */
    public static class EntityBean {

        /**
         * Gson uses these field names as the JSON keys, so renaming a field makes its value
         * silently go missing.
         */
        private String customerId;
        /**
         * A JSON number or numeric string fits this field. A non-numeric string makes Gson fail
         * the whole parse rather than only this field.
         */
        private long createDateTime;
        private long lastUpdateTime;
        /**
         * Declared as Object, so Gson fills it with whatever JSON shape arrives (number, string,
         * map or null). Callers must check its type before use.
         */
        private Object lastAccessTime;
        /**
         * Like the other long times, this field is 0 when the JSON omits it or sends null. A real
         * value is therefore indistinguishable from "unset" only at 0.
         */
        private long lastSessionCreateDateTime;
        /**
         * Tag ids are numeric, unlike agentIds and bindVisitors, which are strings.
         */
        private List<Integer> customerTags;
        private List<String> agentIds;
        private List<String> bindVisitors;
        /**
         * Entries keep the order of the JSON array.
         */
        private List<ColumnValuesBean> columnValues;

        /**
         * Gson reads and writes the fields directly, not these accessors. Logic added to a getter
         * or setter is therefore skipped while parsing.
         */
        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public long getCreateDateTime() {
            return createDateTime;
        }

        public void setCreateDateTime(long createDateTime) {
            this.createDateTime = createDateTime;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public void setLastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        /**
         * With default Gson a JSON number arrives here as a Double, for example 1500000000000
         * becomes 1.5E12. Casting it to Long throws ClassCastException, so convert with
         * Number.longValue().
         */
        public Object getLastAccessTime() {
            return lastAccessTime;
        }

        public void setLastAccessTime(Object lastAccessTime) {
            this.lastAccessTime = lastAccessTime;
        }

        public long getLastSessionCreateDateTime() {
            return lastSessionCreateDateTime;
        }

        public void setLastSessionCreateDateTime(long lastSessionCreateDateTime) {
            this.lastSessionCreateDateTime = lastSessionCreateDateTime;
        }

        public List<Integer> getCustomerTags() {
            return customerTags;
        }

        public void setCustomerTags(List<Integer> customerTags) {
            this.customerTags = customerTags;
        }

        public List<String> getAgentIds() {
            return agentIds;
        }

        public void setAgentIds(List<String> agentIds) {
            this.agentIds = agentIds;
        }

        public List<String> getBindVisitors() {
            return bindVisitors;
        }

        public void setBindVisitors(List<String> bindVisitors) {
            this.bindVisitors = bindVisitors;
        }

        public List<ColumnValuesBean> getColumnValues() {
            return columnValues;
        }

        public void setColumnValues(List<ColumnValuesBean> columnValues) {
            this.columnValues = columnValues;
        }

        /**
         * One customer field with its metadata and values. The flags default to false and
         * maxLength to 0 when the JSON omits them.
         */
        public static class ColumnValuesBean {

            private String columnName;
            /**
             * Any JSON number fits here. It is 0.0 when the JSON omits it.
             */
            private double score;
            private String displayName;
            /**
             * Null when the JSON has no columnType object.
             */
            private ColumnTypeBean columnType;
            private boolean systemColumn;
            private boolean searchable;
            private boolean visible;
            private boolean must;
            private boolean validate;
            private boolean readonly;
            private boolean allowMultivalued;
            /**
             * The Object-typed members defaultValue, columnColor, options, scripts, ext and the
             * two times take whatever JSON type arrives, so callers must check the runtime type.
             */
            private Object defaultValue;
            private int maxLength;
            private Object columnColor;
            private String columnDescribe;
            private Object options;
            private Object scripts;
            private Object ext;
            /**
             * Kept as the raw string the server sends.
             */
            private String columnStatus;
            /**
             * This column's times are Object, unlike the entity's own long createDateTime and
             * lastUpdateTime. Default Gson maps JSON objects to maps, arrays to lists and numbers
             * to Double.
             */
            private Object createDateTime;
            private Object lastUpdateTime;
            /**
             * A list even for single-valued columns. allowMultivalued tells whether more than one
             * entry is expected.
             */
            private List<String> values;

            public String getColumnName() {
                return columnName;
            }

            public void setColumnName(String columnName) {
                this.columnName = columnName;
            }

            public double getScore() {
                return score;
            }

            public void setScore(double score) {
                this.score = score;
            }

            public String getDisplayName() {
                return displayName;
            }

            public void setDisplayName(String displayName) {
                this.displayName = displayName;
            }

            public ColumnTypeBean getColumnType() {
                return columnType;
            }

            public void setColumnType(ColumnTypeBean columnType) {
                this.columnType = columnType;
            }

            public boolean isSystemColumn() {
                return systemColumn;
            }

            public void setSystemColumn(boolean systemColumn) {
                this.systemColumn = systemColumn;
            }

            public boolean isSearchable() {
                return searchable;
            }

            public void setSearchable(boolean searchable) {
                this.searchable = searchable;
            }

            public boolean isVisible() {
                return visible;
            }

            public void setVisible(boolean visible) {
                this.visible = visible;
            }

            public boolean isMust() {
                return must;
            }

            public void setMust(boolean must) {
                this.must = must;
            }

            public boolean isValidate() {
                return validate;
            }

            public void setValidate(boolean validate) {
                this.validate = validate;
            }

            public boolean isReadonly() {
                return readonly;
            }

            public void setReadonly(boolean readonly) {
                this.readonly = readonly;
            }

            public boolean isAllowMultivalued() {
                return allowMultivalued;
            }

            public void setAllowMultivalued(boolean allowMultivalued) {
                this.allowMultivalued = allowMultivalued;
            }

            public Object getDefaultValue() {
                return defaultValue;
            }

            public void setDefaultValue(Object defaultValue) {
                this.defaultValue = defaultValue;
            }

            public int getMaxLength() {
                return maxLength;
            }

            public void setMaxLength(int maxLength) {
                this.maxLength = maxLength;
            }

            public Object getColumnColor() {
                return columnColor;
            }

            public void setColumnColor(Object columnColor) {
                this.columnColor = columnColor;
            }

            public String getColumnDescribe() {
                return columnDescribe;
            }

            public void setColumnDescribe(String columnDescribe) {
                this.columnDescribe = columnDescribe;
            }

            public Object getOptions() {
                return options;
            }

            public void setOptions(Object options) {
                this.options = options;
            }

            public Object getScripts() {
                return scripts;
            }

            public void setScripts(Object scripts) {
                this.scripts = scripts;
            }

            public Object getExt() {
                return ext;
            }

            public void setExt(Object ext) {
                this.ext = ext;
            }

            public String getColumnStatus() {
                return columnStatus;
            }

            public void setColumnStatus(String columnStatus) {
                this.columnStatus = columnStatus;
            }

            public Object getCreateDateTime() {
                return createDateTime;
            }

            public void setCreateDateTime(Object createDateTime) {
                this.createDateTime = createDateTime;
            }

            public Object getLastUpdateTime() {
                return lastUpdateTime;
            }

            public void setLastUpdateTime(Object lastUpdateTime) {
                this.lastUpdateTime = lastUpdateTime;
            }

            public List<String> getValues() {
                return values;
            }

            public void setValues(List<String> values) {
                this.values = values;
            }

            /**
             * Type descriptor of a column. The sample values above show the expected shape.
             */
            public static class ColumnTypeBean {
                /**
                 * typeName : TEXT_SINGLE_LINE
                 * typeDescribe : 单行文本
                 * dateType : STRING
                 * componentType : TEXT_SINGLE_LINE
                 */

                private String typeName;
                /**
                 * Typed as a plain string, so a value the code does not know still parses.
                 */
                private String typeDescribe;
                private String dateType;
                private String componentType;

                public String getTypeName() {
                    return typeName;
                }

                public void setTypeName(String typeName) {
                    this.typeName = typeName;
                }

                public String getTypeDescribe() {
                    return typeDescribe;
                }

                public void setTypeDescribe(String typeDescribe) {
                    this.typeDescribe = typeDescribe;
                }

                public String getDateType() {
                    return dateType;
                }

                public void setDateType(String dateType) {
                    this.dateType = dateType;
                }

                public String getComponentType() {
                    return componentType;
                }

                public void setComponentType(String componentType) {
                    this.componentType = componentType;
                }
            }
        }
    }
}
