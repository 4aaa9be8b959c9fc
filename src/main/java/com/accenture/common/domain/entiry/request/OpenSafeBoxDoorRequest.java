/*
 * Holds a request to open doors of a key cabinet: the cabinet code and a list of door numbers, so
 * several doors can open in one request.
 */
package com.accenture.common.domain.entiry.request;

import java.util.List;

/**
 * 类描述：智能钥匙柜开门参数
 */

public class OpenSafeBoxDoorRequest {
    /**
     * 柜子编号
     */
    private String safeBoxCode;
    /**
     * 需要打开的门的编号（可以同时打开多个门）
     * 门编号对应关系：
     * 1:左上门
     * 2:右上门
     * 3:左下门
     * 4:右下门
     */
    public static final int DOOR_LEFT_TOP = 1;
    public static final int DOOR_RIGHT_TOP = 2;
    public static final int DOOR_LEFT_BOTTOM = 3;
    public static final int DOOR_RIGHT_BOTTOM = 4;

    /**
     * Entries are expected to be the DOOR_ constants 1 to 4, for example [1, 4] for the top-left
     * and bottom-right doors; the list is not checked here.
     */
    private List<Integer> doorNumberList;

    public String getSafeBoxCode() {
        return safeBoxCode;
    }

    public void setSafeBoxCode(String safeBoxCode) {
        this.safeBoxCode = safeBoxCode;
    }

    public List<Integer> getDoorNumberList() {
        return doorNumberList;
    }

    public void setDoorNumberList(List<Integer> doorNumberList) {
        this.doorNumberList = doorNumberList;
    }

    @Override
    public String toString() {
        return "OpenSafeBoxDoorRequest{" +
                "safeBoxCode='" + safeBoxCode + '\'' +
                ", doorNumberList=" + doorNumberList +
                '}';
    }
}
