// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// a list of members.
package com.jd.jdrtc;

import java.util.ArrayList;

public class ConferenceMemberList {
  private final ArrayList<ConferenceMember> items = new ArrayList<>();

  public ConferenceMemberList() {
  }

  public long size() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public ConferenceMember get(int i) {
    return items.get(i);
  }

  public void add(ConferenceMember x) {
    items.add(x);
  }
}
