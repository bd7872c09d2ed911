/* Stand-in for ActiveAndroid (com.activeandroid), written for this project: SELECT * from a model's table. */
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

	public From from(Class<? extends Model> type) {
		return new From(type, false);
	}
}
