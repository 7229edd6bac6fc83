package server;

import java.util.LinkedHashMap;

/** One record: field name -> string value, written to JSON as is. */
class Row extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/** the value, "" when absent */
	String s(String key) {
		String v = get(key);
		return v == null ? "" : v;
	}

	double d(String key) {
		try {
			return Double.parseDouble(s(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	long l(String key) {
		try {
			return Long.parseLong(s(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	Row copy() {
		Row r = new Row();
		r.putAll(this);
		return r;
	}
}
