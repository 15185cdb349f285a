/*
 * Describes an event of type "ep", whose fields fillMap writes into a map under short keys.
 */
package com.weltetia.jdma.minterface;

import java.util.HashMap;

public class EventParams extends BaseEvent {

    public String eventId;
    public String elapsed;
    public String contentType;
    public String parentId;
    public String pageId;   // 页面ID
    public String shopId;
    public String skuId;
    public String orderId;
    public String jsonParam;
    public HashMap<String, String> extras;

    @Override
    protected void fillMap(HashMap<String, String> map) {
        map.put("eid", eventId);
        map.put("ela", elapsed);
        map.put("ctp", contentType);
        map.put("par", parentId);
        map.put("page_id", pageId);
        map.put("shp", shopId);
        map.put("sku", skuId);
        map.put("ord", orderId);
        map.put("json_param", jsonParam);
    }

    @Override
    public final String getEventType() {
        return "ep";
    }

    /**
     * Being final, the method cannot be overridden, so every EventParams reports no extra.
     */
    @Override
    public final String getExtra() {
        return null;
    }
}
