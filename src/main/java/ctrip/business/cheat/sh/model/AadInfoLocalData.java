/*
 * Serializable holder for a gid plus two string collections: the list keeps insertion order and
 * repeats, while the set drops duplicates.
 */
package ctrip.business.cheat.sh.model;

import java.util.ArrayList;
import java.util.HashSet;

public class AadInfoLocalData extends BaseData {
    public String gid;
    public ArrayList<String> fList = new ArrayList<>();
    public HashSet<String> pList = new HashSet<>();
}
