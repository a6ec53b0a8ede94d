/*
 * Checks that the Utils JSON parsers accept an empty goods array but throw JSONException for an
 * object lacking the requested key, for text that is not JSON, and, in analyCheck, for an empty
 * object.
 */
package com.renrorio.ysy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;

public class UtilsTest {

	@Test
	public void parsersRejectMissingKeys() throws Exception {
		assertEquals(0, Utils.analyGoodsList("{\"goods_list_yi\":[]}", "goods_list_yi").size());
		String[] bad = { "{\"status\":\"0\"}", "not json" };
		for (String res : bad) {
			try {
				Utils.analyGoodsList(res, "goods_list_yi");
				fail(res);
			} catch (JSONException e) {
				// 预期
			}
		}
		try {
			Utils.analyCheck("{}");
			fail();
		} catch (JSONException e) {
			// 预期
		}
	}
}
