/*
 * Stores attribute name-value pairs in a singly linked list whose head is the newest entry, so
 * iteration, toArrays and toString list entries newest first. Each entry carries both the name and
 * a short code, resolved through AttributeTable.ATTRIBUTE_NAMES or MathDocument.getAttributeCode,
 * so entries can be found by either. A DomAttribute node for an entry is built lazily from the
 * parent element and cached until put or putByIndex changes the value and drops the cache. Every
 * lookup is a linear walk from the head.
 */
package VelbeLix.color;

import VelbeLix.editor2.MathDocument;
import VelbeLix.dom.AttributeNode;
import VelbeLix.operators.AttributeTable;
import a.a.a.DomAttribute;
import a.a.a.DomElement;

/**
 * 一个极简单易用的属性表(一个名-值对集合)。
 */
public class PropertyTable {

  //有一个单项链表来实现
  private Entry head;
  /**
   * node caches the DomAttribute handed out for this entry; null means one is built on demand.
   */
  private class Entry {
    short index;
    String key, value;
    DomAttribute node;
    Entry next;
    public Entry() {}
    //两种构造器，一种接受key，另一种接受index(直接操作AttributeTable属性)
    public Entry(short index, String value) {
      this.index = index;
      this.key = AttributeTable.ATTRIBUTE_NAMES[index];
      this.value = value;
    }
    public Entry(String key, String value) {
      this.index = MathDocument.getAttributeCode(key);
      this.key = key;
      this.value = value;
    }
  }

  private DomElement parent;//用来创建节点
  public PropertyTable() {}
  public PropertyTable(DomElement parent) {this.parent = parent;}
  /**
   * Pushing each copied entry onto the head reverses the order, so a source list c, b, a becomes
   * a, b, c. The key constructor recomputes each index, and cached nodes are not carried over.
   */
  public PropertyTable(PropertyTable other) {
    parent = other.getParent();
    Entry e = other.getHead();
    if ( e == null ) head = null;
    else for ( ; e != null; e = e.next ) {
      Entry copy = new Entry(e.key, e.value);
      copy.next = head;
      head = copy;
    }
  }

  /** 返回属性的数目 */
  public int size() {
    int size = 0;
    for ( Entry e=head; e != null; e = e.next ) size++;
    return size;
  }
  /** 是否为空 */
  public boolean isEmpty() {
    return head == null;
  }

  /** 返回表头(一个单向链表) */
  public Entry getHead() { return head; }
  /** 获取节点创建者 */
  public DomElement getParent() { return parent; }
  /** 设置节点创建者 */
  public void setParent(DomElement parent) { this.parent = parent; }
  /** 是否有一个指定的属性 */
  public boolean containsKey(String key) {
    Entry e = head;
    while ( e != null && !e.key.equals(key) ) e = e.next;
    return e != null;
  }


  /** int索引形式 获取属性值 */
  public synchronized String getByIndex(short index) {
    Entry e = head;
    while ( e != null && e.index != index ) e = e.next;
    return e == null ? null : e.value;
  }
  /** 获取属性值 */
  public synchronized String get(String key) {
    Entry e = head;
    while ( e != null && !e.key.equals(key) ) e = e.next;
    return e == null ? null : e.value;
  }

  /** int索引形式 添加(更新)一个属性值 */
  public synchronized void putByIndex(short index, String value) {
    Entry e = head;
    while ( e != null && e.index != index ) e = e.next;
    // An unknown index is added at the head. A known one has its value replaced and its cached
    // node dropped, so the next getOrCreateProperty builds a node carrying the new value.
    if ( e == null ) {
      e = new Entry(index, value);
      e.next = head;
      head = e;
    }
    else {
      e.value = value;
      e.node = null;
    }
  }
  /** 添加(更新)一个属性值 */
  public synchronized void put(String key, String value) {
    Entry e = head;
    while ( e != null && !e.key.equals(key) ) e = e.next;
    if ( e == null ) {
      e = new Entry(key, value);
      e.next = head;
      head = e;
    }
    else {
      e.value = value;
      e.node = null;
    }
  }

  /** int索引形式 删除一个属性 */
  public synchronized void removeByIndex(short index) {
    // pre starts at head and trails e by one entry; when the match is the head itself, head moves
    // forward instead of pre.next being relinked.
    Entry e = head, pre = head;
    while ( e != null && e.index != index ) { pre = e; e = e.next; }
    if ( e == null ) return;
    if ( e == head ) head = e.next;
    else pre.next = e.next;
  }
  /** 删除一个属性 */
  public synchronized void remove(String key) {
    Entry e = head, pre = head;
    while ( e != null && !e.key.equals(key) ) { pre = e; e = e.next; }
    if ( e == null ) return;
    if ( e == head ) head = e.next;
    else pre.next = e.next;
  }

  /**
   * 返回表中第index个属性节点。<table>
   * <li>如果以前哦在表中，则每次返回同一个节点</li>
   * <li>如果以前不在表中，则动态创建并初始化(一次性的)</li> </table>
   */
  public synchronized DomAttribute getOrCreateProperty(int index) {
    Entry e = head;
    // Position 0 is the head, so index must lie in 0..size()-1.
    for ( int i=1; i <= index; i++ ) e = e.next;
    // The first call for an entry builds an AttributeNode from parent, key and value and stores
    // it, so later calls return that same node.
    return e.node != null ? e.node : (e.node = new AttributeNode(parent, e.key, e.value));
  }
  /**
   * 返回一个属性节点。<table> <li>如果在表中没有，则返回null</li>
   * <li>如果以前哦在表中，则每次返回同一个节点</li>
   * <li>如果以前不在表中，则动态创建并初始化(一次性的)</li> </table>
   */
  public synchronized DomAttribute getOrCreateProperty(String key) {
    Entry e = head;
    while ( e != null && !e.key.equals(key) ) e = e.next;
    if ( e == null ) return null;
    return e.node != null ? e.node : (e.node = new AttributeNode(parent, e.key, e.value));
  }
  /**
   * 将一个节点加到表中。
   * @return 如果表中原先无此属性，则返回null；否则返回被替换的属性。
   */
  public synchronized DomAttribute put(DomAttribute node) {
    Entry e = head;
    // The key comes from node.aY() and the value from getValue(); the passed node becomes the
    // entry's cached node.
    String key = node.aY();
    String value = node.getValue();
    while ( e != null && !e.key.equals(key) ) e = e.next;
    DomAttribute old;
    if ( e == null ) {
      // Goes through the key constructor, so the index is looked up with
      // MathDocument.getAttributeCode and the entry can also be found by getByIndex.
      e = new Entry(key, value);
      e.node = node;
      e.next = head;
      head = e;
      old = null;
    }
    else {
      // When no node was cached, the returned old attribute is a fresh AttributeNode built from
      // the previous key and value, so a replaced entry always yields a non-null result.
      old = e.node != null ? e.node : new AttributeNode(parent, e.key, e.value);
      e.value = value;
      e.node = node;
    }
    return old;
  }
  /**
   * 将一个属性从表中删掉。
   * @return 如果表中原先无此属性，则返回null；否则返回此属性(如果此属性曾被访问过，则返回创建的节点)。
   */
  public synchronized DomAttribute removeProperty(String key) {
    Entry e = head, pre = head;
    while ( e != null && !e.key.equals(key) ) { pre = e; e = e.next; }
    if ( e == null ) return null;
    if ( e == head ) head = e.next;
    else pre.next = e.next;
    // An entry never turned into a node gets one built from its key and value here, so the caller
    // still receives the removed attribute.
    DomAttribute old = e.node != null ? e.node : new AttributeNode(parent, e.key, e.value);
    return old;
  }

  /** 以数组形式返回 */
  public String[][] toArrays() {
    int i=0, size = size();
    String[] keys = new String[size],
              vals = new String[size];
    // keys[i] and vals[i] belong to the same entry, newest first; m[0] holds the names and m[1]
    // the values.
    for ( Entry e=head; e != null; e = e.next, i++ ) {
      keys[i] = e.key;
      vals[i] = e.value;
    }
    String[][] m = new String[2][];
    m[0] = keys; m[1] = vals;
    return m;
  }

  /** 将表中属性值打印出来 */
  public String toString() {
    // Example: put("a","1") followed by put("b","2") yields {b=2,a=1}, since new entries sit at
    // the head.
    String s = "{";
    for ( Entry e = head; e != null; e = e.next ) {
      s += e.key;
      s += "=";
      s += e.value;
      if ( e.next != null ) s += ",";
    }
    return s + "}";
  }

}
