// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: a search answer's status.
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Baidu's ERRORNO has many more codes; here only two.
     */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
