/*
 * Groups one keyword's results for users, rooms and groups, each as its own PagedResult. The
 * keyword starts as "", while the three result fields stay null until their setters are called, so
 * readers must check for null.
 */
package search.model;

import chatroom.core.model.RoomInfo;

import group.model.GroupInfo;

import renlalia.model.RenlaliaUserItem;

public class SearchResultSet {

    private String keyword = "";

    private PagedResult<RenlaliaUserItem> userResults;

    private PagedResult<RoomInfo> roomResults;

    private PagedResult<GroupInfo> groupResults;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public PagedResult<RenlaliaUserItem> getUserResults() {
        return userResults;
    }

    public void setUserResults(PagedResult<RenlaliaUserItem> userResults) {
        this.userResults = userResults;
    }

    public PagedResult<RoomInfo> getRoomResults() {
        return roomResults;
    }

    public void setRoomResults(PagedResult<RoomInfo> roomResults) {
        this.roomResults = roomResults;
    }

    public PagedResult<GroupInfo> getGroupResults() {
        return groupResults;
    }

    public void setGroupResults(PagedResult<GroupInfo> groupResults) {
        this.groupResults = groupResults;
    }
}
