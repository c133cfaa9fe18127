/*
 * Stand-in for HelpShift's Metadata: custom user data and tags sent along with a conversation.
 */
package com.helpshift.support;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Metadata implements Serializable {

    public final HashMap<String, Object> data;
    public final List<String> tags;

    public Metadata(Map<String, Object> data, String[] tags) {
        this.data = new HashMap<>(data);
        this.tags = Arrays.asList(tags.clone());
    }
}
