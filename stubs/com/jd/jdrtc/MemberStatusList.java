// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// a list of member states, which the project drains from the back.
package com.jd.jdrtc;

import java.util.ArrayList;

public class MemberStatusList {
  private final ArrayList<MemberStatus> items = new ArrayList<>();

  MemberStatusList() {
  }

  public long size() {
    return items.size();
  }

  public MemberStatus get(int i) {
    return items.get(i);
  }

  public void add(MemberStatus x) {
    items.add(x);
  }

  public MemberStatus back() {
    return items.get(items.size() - 1);
  }

  public void pop_back() {
    items.remove(items.size() - 1);
  }
}
