// Stands in for xUtils 2 Selector: a query on one entity table with conditions and an order.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();
	private String orderBy = "";

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * Adds "column op ?" (ANDed with earlier ones); op is one of = != <> < > <= >= LIKE. A null
	 * value gives "IS NULL" for "=" and "IS NOT NULL" for any other op.
	 */
	public Selector where(String column, String op, Object value) {
		if (!op.matches("=|!=|<>|<|>|<=|>=|(?i:like)"))
			throw new IllegalArgumentException("operator " + op);
		where.append(where.length() == 0 ? " WHERE \"" : " AND \"").append(column).append("\" ");
		if (value == null) {
			where.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
		} else {
			where.append(op).append(" ?");
			args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		}
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = " ORDER BY \"" + column + "\"" + (desc ? " DESC" : "");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE and ORDER BY clauses, with a ? for each of getArgs(). */
	public String getClauses() {
		return where + orderBy;
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
