/*
 * Empty package-private abstract subclass of TaskBase.TaskAdapter that adds no members.
 */
package com.dradarex;

abstract class TaskAdapterBase extends TaskBase.TaskAdapter {
}
