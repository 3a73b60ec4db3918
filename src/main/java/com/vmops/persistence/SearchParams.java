package com.vmops.persistence;

/**
 * Paging and ordering of a DAO query: a row offset, a maximum number of rows (0 means all) and one order
 * property.
 */
public class SearchParams {

    /**
     * Direction of the ordering.
     */
    public enum Order {
        ASC, DESC
    }

    private int start = 0;

    private int maxResults = 0;

    /**
     * Ascending id is the default order, so results come in id order unless setOrderBy is called.
     */
    private String orderBy = "id";

    private Order order = Order.ASC;

    /**
     * Paging by 1-based page number.
     *
     * @param page the page; 1, less or null is the first page
     * @param perPage the page size; 0, less or null means all rows
     */
    public static SearchParams forPage(Integer page, Integer perPage) {
        SearchParams params = new SearchParams();
        // Without a positive page size, start and maxResults both stay 0, so every row is
        // returned.
        if (perPage != null && perPage > 0) {
            // Example: page 3 with perPage 20 gives start 40 and rows 41 to 60. A page of 0, 1 or
            // null gives start 0.
            params.setStart((page == null || page < 1 ? 0 : page - 1) * perPage);
            params.setMaxResults(perPage);
        }
        return params;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text, and start is then
     * left unchanged.
     */
    public void setStart(String start) {
        this.start = Integer.parseInt(start);
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text, and maxResults is
     * then left unchanged.
     */
    public void setMaxResults(String maxResults) {
        this.maxResults = Integer.parseInt(maxResults);
    }

    public String getOrderBy() {
        return orderBy;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Sets the property and direction together, so a direction always goes with its property.
     */
    public void setOrderBy(String orderBy, Order order) {
        this.orderBy = orderBy;
        this.order = order;
    }
}
