/*
 * Process-wide holder for address book selections, created eagerly. The getters hand out the live
 * maps and lists, so every screen that uses it reads and changes the same collections. Nothing in
 * this class clears them.
 */
package dino.banch.zcore.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录选择结果（单例）：部门与人员的 位置 -> "id_name"
 */
public class ConstantAddressBookPosition {

    private static final ConstantAddressBookPosition instance = new ConstantAddressBookPosition();

    // 上次确认时父级（部门）的位置与名称
    public int fatherPosition = -1;
    public String fatherName;

    /**
     * Each collection is final, so the instance handed out stays the same for the life of the
     * process while its contents change.
     */
    private final Map<Integer, String> addressBookMap = new HashMap<>();
    private final Map<Integer, String> addressBookNextMap = new HashMap<>();
    private final List<Integer> positionList = new ArrayList<>();
    private final List<Integer> positionNextList = new ArrayList<>();

    /**
     * The private constructor leaves getInstance as the only way to reach the holder.
     */
    private ConstantAddressBookPosition() {
    }

    public static ConstantAddressBookPosition getInstance() {
        return instance;
    }

    public Map<Integer, String> getAddressBookMap() {
        return addressBookMap;
    }

    public Map<Integer, String> getAddressBookNextMap() {
        return addressBookNextMap;
    }

    public List<Integer> getPositionList() {
        return positionList;
    }

    public List<Integer> getPositionNextList() {
        return positionNextList;
    }
}
