/*
 * Fills every EventParams field and checks that toMap, called through BaseEvent, puts each one
 * under its short key, adds the event type ep and nothing else.
 */
package com.weltetia.jdma.minterface;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.HashMap;

public class EventParamsTest {

    @Test
    public void mapHoldsEachFieldUnderItsKeyAndTheType() {
        EventParams ep = new EventParams();
        ep.eventId = "e1";
        ep.elapsed = "12";
        ep.contentType = "c";
        ep.parentId = "p";
        ep.pageId = "home";
        ep.shopId = "s";
        ep.skuId = "k";
        ep.orderId = "o";
        ep.jsonParam = "{}";

        // Calling through the base type shows that EventParams' own mapping is the one used.
        BaseEvent event = ep;
        HashMap<String, String> map = event.toMap();
        assertEquals("e1", map.get("eid"));
        assertEquals("12", map.get("ela"));
        assertEquals("c", map.get("ctp"));
        assertEquals("p", map.get("par"));
        assertEquals("home", map.get("page_id"));
        assertEquals("s", map.get("shp"));
        assertEquals("k", map.get("sku"));
        assertEquals("o", map.get("ord"));
        assertEquals("{}", map.get("json_param"));
        assertEquals("ep", map.get("event_type"));
        assertFalse(map.containsKey("extra"));
        // Nine fields plus event_type make ten entries.
        assertEquals(10, map.size());
    }
}
