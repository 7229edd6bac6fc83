/*
 * Checks how the request classes build their form string and the URL they post to.
 */
package com.velmelio.storems;

import static org.junit.Assert.assertEquals;

import com.velmelio.storems.domain.HttpJoinInShoppingCart;
import com.velmelio.storems.page.HttpGoodsList;

import org.junit.Test;

public class HttpRequestTest {

	@Test
	public void genParamsPutsTheFieldsThatAreSet() {
		HttpJoinInShoppingCart cart = new HttpJoinInShoppingCart();
		cart.setGoods_id("9");
		cart.setSid("3");
		cart.setNumber("1");
		cart.genParams();
		// sid comes before goods_id although the setters ran in the other order, so the order
		// comes from genParams and not from the setters.
		assertEquals("sid=3&goods_id=9&number=1", cart.getParamString());
	}

	@Test
	public void funcNameIsTheServerUrl() {
		assertEquals("http://203.0.113.10:8080/ms/ProductsQueryByCate", new HttpGoodsList().getFuncName());
	}
}
