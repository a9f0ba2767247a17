/* Stand-in for the DuoYou task SDK's task list request parameters. */
package com.duoyou.task.openapi;

public class TaskListParams {
    public String type = "";
    public int page = 1;
    public int size = 20;
    public String extra = "";
}
