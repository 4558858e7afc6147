/*
 * Turns a flat list of vehicle and group nodes linked by id and pId into a tree, then flattens it
 * depth-first into the display list a tree view walks. getSortedNodes links and flattens once, and
 * sortTree reorders children and flattens again. setOlStatues and setNodeOnline merge live online
 * states. filterVisibleNode picks the rows to draw and sets their icons. filterNodeByKey runs a
 * name search, and setParentNodeCheckedStatus carries check marks upward. Every step changes the
 * shared Node objects in place (children, parent, expand, icon, logo, online, checked), so results
 * from one call feed the next.
 */
package com.melbetra.forest.utils;

import android.annotation.SuppressLint;

import com.welvorix.common.VehicleStatusInfo;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.redforest.R;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 车辆树结构转换工具类
 */
public class TreeHelper {
    private static final String TAG = "TreeHelper";

    /**
     * 获取排序后的node列表
     * @param nodes 原始node列表
     * @param defaultExpandLevel 初始显示折叠级别
     * @return 添加子节点后的list
     */
    public static CopyOnWriteArrayList<Node> getSortedNodes(List<Node> nodes, int defaultExpandLevel) {
        // The nodes are linked first, and then each root is walked with its depth starting at 1.
        // With defaultExpandLevel 1 only roots get expanded; with 2, roots and their direct
        // children do.
        CopyOnWriteArrayList<Node> result = new CopyOnWriteArrayList<>();
        // Links are appended to each node's existing children list, so the nodes are expected to
        // arrive unlinked.
        CopyOnWriteArrayList<Node> nodes2 = convetData2Node(nodes);
        CopyOnWriteArrayList<Node> rootNode = getRootNodes(nodes2);
        for (Node node : rootNode) {
            addNode(result, node, defaultExpandLevel, 1);
        }
        return result;
    }

    /**
     * 排序tree, 节点下面的叶子节点按名称和在线状态排序
     * @param nodes tree 列表
     * @return 排序后的列表
     */
    public static CopyOnWriteArrayList<Node> sortTree(CopyOnWriteArrayList<Node> nodes) {
        /**1. 排序 */
        sortChildren(nodes);

        /** 2. 转化 */
        CopyOnWriteArrayList<Node> rootNode = getRootNodes(nodes);
        //转化后新链表
        CopyOnWriteArrayList<Node> result = new CopyOnWriteArrayList<>();
        for (Node node : rootNode) {
            // Level 0 never meets the expand test, so the expand flags set earlier stay as they
            // are.
            addNode(result, node, 0, 1);
        }
        return result;
    }

    /**
     * 获取所有节点状态
     * @param statuses 实时状态
     * @param nodes    所有的车辆节点
     * @return 加入状态后的所有节点
     */
    public static CopyOnWriteArrayList<Node> setOlStatues(ConcurrentHashMap<String, VehicleStatusInfo> statuses, CopyOnWriteArrayList<Node> nodes) {
        CopyOnWriteArrayList<Node> nodeCopyOnWriteArrayList = new CopyOnWriteArrayList<>();
        // A null map or a null list gives an empty list rather than the input.
        if (null == nodes || null == statuses) {
            return nodeCopyOnWriteArrayList;
        }

        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            // Nodes with no entry in the map go into the result unchanged.
            if (statuses.containsKey(node.getId())) {
                VehicleStatusInfo vehicle = statuses.get(node.getId());
                // ConcurrentHashMap holds no null values, so this only happens if the entry was
                // removed after containsKey; that node is then left out of the result.
                if (vehicle == null) {
                    continue;
                }
                // An online vehicle that still holds a live alarm keeps its current state, so the
                // alarm state is not overwritten by plain online.
                if (vehicle.onlineStatus == 1 && node.isHasAlarm() && !node.isOverUpDateAlarm()) {
                    nodeCopyOnWriteArrayList.add(node);
                    continue;
                } else {
                    node.setOnline(vehicle.onlineStatus);
                }
            }
            nodeCopyOnWriteArrayList.add(node);
        }
        return nodeCopyOnWriteArrayList;
    }


    /**
     * 过滤组织结构树，根据根节点和展开结构向
     *
     * @param rootNodes 所有树节点
     * @return Object 结构树列表
     */
    public static List<Node> filterVisibleNode(List<Node> rootNodes) {
        List<Node> result = new ArrayList<>();
        for (int i = 0; i < rootNodes.size(); i++) {
            // The car and folder logo is set on every node, including hidden ones, but the expand
            // icon is set only on the rows that are returned.
            setNodeCarIcon(rootNodes.get(i));
            // The input is the pre-order list, so the rows come out in tree order with collapsed
            // branches left out.
            if (rootNodes.get(i).isRoot() || rootNodes.get(i).isParentExpand()) {
                setNodeIcon(rootNodes.get(i));
                result.add(rootNodes.get(i));
            }
        }
        return result;
    }


    /**
     * 把列表变成树形结构
     *
     * @param dataList 原始数据
     * @return Object 返回树结构数据
     */
    private static CopyOnWriteArrayList<Node> convetData2Node(List<Node> dataList) {
        CopyOnWriteArrayList<Node> nodeData = new CopyOnWriteArrayList<>(dataList);
        long timeStart = System.currentTimeMillis();
        int count = 0;
        // Each pair i<j is tested once, in both directions, so a link is made whichever of the two
        // comes first. As a result each group's children keep their input order. getId and getpId
        // must not be null here.
        for (int i = 0; i < nodeData.size(); i++) {
            Node node = nodeData.get(i);
            for (int j = i + 1; j < nodeData.size(); j++) {
                Node n = nodeData.get(j);
                if (n.getpId().equals(node.getId())) {
                    // Only group nodes take children; a node whose pId names a vehicle stays
                    // unlinked.
                    if (node.getType() == Node.CARGROUP) { //如果pId相同，并且为组织结点则设为其子节点
                        node.getChildren().add(n);
                        n.setParent(node);
                    }
                } else if (n.getId().equals(node.getpId())) {
                    if (n.getType() == Node.CARGROUP) { //如果id与pId相同，并且为组织结点则设为其父节点
                        n.getChildren().add(node);
                        node.setParent(n);
                    }
                }
                count++;
            }
        }
        long timeEnd = System.currentTimeMillis();
        // count is the number of pairs compared, n(n-1)/2; for example, 4 nodes give 6.
        LogManager.d("convetData2Node", "for (int i = 0; i < nodes.size(); i++) time ==  " + (timeEnd - timeStart) + ", count == " + count);
        for (Node node :nodeData) {
            // Icons are set after all links exist because the icon depends on the child count. The
            // expand flags are applied later, so filterVisibleNode sets the icon again for shown
            // rows.
            setNodeIcon(node);
        }
        return nodeData;
    }

    /**
     * 获取树的根节点
     *
     * @param nodes 树结构数据
     * @return Object 根节点列表
     */
    private static CopyOnWriteArrayList<Node> getRootNodes(List<Node> nodes) {
        CopyOnWriteArrayList<Node> rootNodes = new CopyOnWriteArrayList<>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                rootNodes.add(node);
            }
        }
        return rootNodes;
    }

    /**
     * 设置结点是否展开或者折叠
     *
     * @param result 结构树列表
     * @param node 根节点
     * @param defaultExpandLevel 第几个列表
     * @param currentLevel 当前结点所在列表
     */
    private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
        // The node is added before its subtree, which gives pre-order: a parent is always followed
        // directly by its descendants.
        result.add(node);
        // This only ever sets expand to true, never false.
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        if (node.isLeaf()) {
            return;
        }
        for (int i = 0; i < node.getChildren().size(); i++) {
            if (node.getChildren().size() == 0 || i > node.getChildren().size()) {
                continue;
            }
            addNode(result, node.getChildren().get(i), defaultExpandLevel, currentLevel + 1);
        }
    }

    /**
     * 设置结构树中结点的折叠展开图标
     *
     * @param node 根节点
     */
    private static void setNodeIcon(Node node) {
        if (node.getChildren().size() > 0 && node.isExpand()) {
            node.setIcon(R.drawable.expand_icon_normal);
        } else if (node.getChildren().size() > 0 && !node.isExpand()) {
            node.setIcon(R.drawable.collapse_icon_normal);
        } else {
            // Nodes without children get -1 in place of an expand or collapse drawable.
            node.setIcon(-1);
        }
    }

    /**
     * 设置车辆状态
     *
     * @param liveStatus 车辆时时在线状态
     * @param rootNodes  带过滤的车辆树文件
     * @return Object 设置后的结构树列表
     */
    public static List<Node> setNodeOnline(Map<Integer, Integer> liveStatus, List<Node> rootNodes) {
        for (Map.Entry<Integer, Integer> entry : liveStatus.entrySet()) {
            for (Node rootNode : rootNodes) {
                // Integer keys are matched as text against String ids, so key 42 matches id "42"
                // but not "042". Every entry is checked against every node.
                if (String.valueOf(entry.getKey()).equals(rootNode.getId())) {
                    rootNode.setOnline(entry.getValue());
                    setNodeCarIcon(rootNode);
                }
            }
        }
        return rootNodes;
    }

    /**
     * 设置车辆图标
     *
     * @param node 结点
     */
    private static void setNodeCarIcon(Node node) {
        // A non-leaf vehicle, and any node of another type, keeps its current logo.
        if (node.isLeaf() && node.getType() == Node.VHICLE) {
            if (node.getOnline() == Node.ONLINE) {
                node.setLogo(R.drawable.car_icon);
            } else if (node.getOnline() == Node.ONALARM) {
                node.setLogo(R.drawable.car_warning_icon);
            } else {
                node.setLogo(R.drawable.car_offline_icon);
            }
        } else if (node.getType() == Node.CARGROUP) {
            node.setLogo(R.drawable.car_folder_icon);
        }
    }

    /**
     * 根据输入关键字查询相应的车辆树
     *
     * @param rootNodes    车辆树
     * @param searchKeyStr 关键字
     * @return Object 过滤后的车辆树
     */
    public static List<Node> filterNodeByKey(List<Node> rootNodes, String searchKeyStr) {
        List<Node> filterNodes = new ArrayList<>();
        for (Node node : rootNodes) {
            // The match is a case-insensitive substring test using the default locale. An empty
            // key matches every node, and a null key throws NullPointerException.
            if (node.getName().toLowerCase().contains(searchKeyStr.toLowerCase())) {

                //递归向上寻找父节点
                checkParentNode(node, filterNodes);

                boolean containNode = false;
                // Groups are treated as duplicates by id alone, but leaves by id together with
                // pId. This lets one vehicle appear under two groups.
                if (!node.isLeaf()) {
                    node.setExpand(true);
                    for (Node tempNode : filterNodes) {
                        if (tempNode.getId().equals(node.getId())) {
                            containNode = true;
                            break;
                        }
                    }
                } else {
                    for (Node tempNode : filterNodes) {
                        if (tempNode.getId().equals(node.getId())
                                && tempNode.getpId().equals(node.getpId())) {
                            containNode = true;
                            break;
                        }
                    }
                }
                if (!containNode) {
                    filterNodes.add(node);
                }

                // The matched node's subtree follows it, so a matching group brings all of its
                // vehicles along.
                checkChildrenNode(node, filterNodes);
            }
        }
        return filterNodes;
    }

    /**
     * 设置父节点全展开
     *
     * @param node        当前节点
     * @param filterNodes 过滤后的树节点
     */
    private static void checkParentNode(Node node, List<Node> filterNodes) {
        Node currentNode = node;
        if (currentNode.getParent() != null) {
            // The recursion reaches the top before anything is added, so a chain root→A→node adds
            // root and then A, and each of them is expanded.
            checkParentNode(currentNode.getParent(), filterNodes);
            currentNode.getParent().setExpand(true);
            boolean contain = false;
            for (Node tempNode : filterNodes) {
                if (tempNode.getId().equals(currentNode.getParent().getId())) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                filterNodes.add(currentNode.getParent());
            }
            return;
        }
    }

    /**
     * 遍历子节点，遇到已存在的子节点时停止遍历
     *
     * @param node        当前节点
     * @param filterNodes 过滤后的树节点
     */
    private static void checkChildrenNode(Node node, List<Node> filterNodes) {
        if (node.getChildren() != null) {
            // Descendants are added in pre-order and non-leaf ones are expanded, using the same
            // duplicate rules as filterNodeByKey.
            for (Node subNode : node.getChildren()) {
                boolean containNode = false;
                if (!subNode.isLeaf()) {
                    subNode.setExpand(true);
                    for (Node tempNode : filterNodes) {
                        if (tempNode.getId().equals(subNode.getId())) {
                            containNode = true;
                            break;
                        }
                    }
                } else {
                    for (Node tempNode : filterNodes) {
                        if (tempNode.getId().equals(subNode.getId())
                                && tempNode.getpId().equals(subNode.getpId())) {
                            containNode = true;
                            break;
                        }
                    }
                }

                if (containNode) {
                    // This returns from the whole loop, so the children after the one already
                    // present are skipped at this level too.
                    return;
                }
                filterNodes.add(subNode);
                checkChildrenNode(subNode, filterNodes);
            }
        }
    }

    /**
     * 对各节点的子节点按名称和在线状态排序
     *
     * @param data 待排序列表
     */
    private static void sortChildren(CopyOnWriteArrayList<Node> data) {
        // The sort works on a copy so that the shared CopyOnWriteArrayList is rewritten only once
        // at the end, with the same nodes in the same outer order.
        ArrayList<Node> nodeArrayList = new ArrayList<>(data);

        //对叶子节点分组排序
        for (int i = 0; i < nodeArrayList.size(); i++) {
            Node node = nodeArrayList.get(i);
            if (!node.isLeaf()) {
                if (node.getChildren() != null) {
                    if (node.getChildren().size() > 0) {
                        ArrayList<Node> child = new ArrayList<>(node.getChildren());
                        // Collections.sort is stable, so the second sort by online state keeps
                        // name order among equal states. Groups come first in their original
                        // order, and leaves follow with the highest online value first. For
                        // example, leaves b(0), a(1), c(1) become a, c, b.
                        Collections.sort(child, new NameComparator());
                        Collections.sort(child, new OLStateComparator());
                        nodeArrayList.get(i).getChildren().clear();
                        nodeArrayList.get(i).getChildren().addAll(child);
                    }
                }
            }
        }
        data.clear();
        data.addAll(nodeArrayList);
    }

    //按字母排序
    static class NameComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            Node node1 = (Node) object1;
            Node node2 = (Node) object2;
            // Folders compare equal to each other and sort before leaves, so folders keep their
            // relative place.
            if (node1.isLeaf() && node2.isLeaf()) {
                // Case is ignored, so "abc" sorts before "Abd".
                return node1.getName().compareToIgnoreCase(node2.getName()); // 按名称升序排列
            }
            if (node1.isLeaf() != node2.isLeaf()) {
                return node1.isLeaf() ? 1 : -1;
            }
            return 0;
        }
    }

    //按在线状态排序
    @SuppressLint("UseValueOf")
    static class OLStateComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            Node node1 = (Node) o1;
            if (null == node1) {
                LogManager.d("OLStateComparator", "null == node1");
                return -1;
            }
            Node node2 = (Node) o2;
            if (null == node2) {
                LogManager.d("OLStateComparator", "null == node2");
                return 1;
            }
            if (node1.isLeaf() && node2.isLeaf()) {
                // The arguments are swapped so that higher online values sort first.
                return new Integer(node2.getOnline()).compareTo(node1.getOnline());
            }
            if (node1.isLeaf() != node2.isLeaf()) {
                return node1.isLeaf() ? 1 : -1;
            }
            return 0;
        }
    }

    /**
     * 设置所有父节点为选种状态
     * @param isChecked 是否选中
     * @param node 当前节点
     */
    public static void setParentNodeCheckedStatus(boolean isChecked, Node node) {
        // The loop below also reads this node's own flag, so the caller must set the node's
        // checked state before calling. When checking, a parent becomes checked only if all of its
        // children are checked, and is otherwise unchecked. When unchecking, every ancestor is
        // unchecked. The call then repeats one level up until it reaches a node without a parent.
        if (node.getParent() != null) {
            if (node.getParent().getChildren() != null && node.getParent().getChildren().size() > 0) {
                if (isChecked) {
                    boolean isAllChecked = true;
                    for (Node subNode : node.getParent().getChildren()) {
                        if (!subNode.isChecked()) {
                            isAllChecked = false;
                            break;
                        }
                    }
                    if (isAllChecked) {
                        node.getParent().setChecked(isChecked);
                    } else {
                        node.getParent().setChecked(!isChecked);
                    }
                } else {
                    node.getParent().setChecked(isChecked);
                }
                setParentNodeCheckedStatus(isChecked, node.getParent());
            }

        }
    }
}
