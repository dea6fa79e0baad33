/*
 * Checks that lectures are served ten per page: page 0 holds ten, page 1 holds two, the first with
 * sid 11.
 */
package com.solrivan.utils;

import static org.junit.Assert.assertEquals;

import com.solrivan.AppTestCase;

import org.junit.Test;

public class XmlLoaderTest extends AppTestCase {

	@Test
	public void lecturesComeInPagesOfTen() throws Exception {
		assertEquals(10, XmlLoader.getNextpageLectures(0).size());
		assertEquals(2, XmlLoader.getNextpageLectures(1).size());
		assertEquals("11", XmlLoader.getNextpageLectures(1).get(0).getSid());
	}
}
