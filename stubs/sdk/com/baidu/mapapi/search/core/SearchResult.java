// Stand-in for the Baidu search SDK: a search answer's outcome.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD }

    public ERRORNO error;
}
