/*
 * Bundles an action to run with the page name and tag that identify it and the time it was made,
 * in milliseconds. Only the secondary constructor, called directly or through getInstance, sets
 * the lateinit fields, and equals and hashCode use all four values.
 */
package com.zenbeto.ngdes.utils

import java.util.Calendar

/**
 * 任务
 */
class Task
private constructor() {

    lateinit var pageName: String
        private set
    lateinit var tag: String
        private set
    // Since equals compares this too, tasks built with the same page, tag and action differ unless
    // they were made in the same millisecond.
    var timestamp = Calendar.getInstance().timeInMillis
        private set
    lateinit var execute: Function0<Unit>
        private set

    /**
     * 创建一个任务对象
     *
     * @param pageName  页面名称
     * @param tag       标识符
     * @param execute   执行的操作
     */
    constructor(pageName: String, tag: String, execute: Function0<Unit>) : this() {
        this.pageName = pageName
        this.tag = tag
        this.execute = execute
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Task) return false

        if (this.pageName != other.pageName) return false
        if (this.execute != other.execute) return false
        if (this.tag != other.tag) return false

        return this.timestamp == other.timestamp
    }

    override fun hashCode(): Int {
        return 31 * (31 * (31 * pageName.hashCode() + execute.hashCode()) + tag.hashCode()) + timestamp.hashCode()
    }

    companion object {

        /**
         * 创建一个Task对象
         *
         * @param page      页面名称
         * @param tag       标志流程的标识
         * @param execute   需要执行的方法
         * @return Task
         */
        fun getInstance(page: String, tag: String, execute: Function0<Unit>): Task {
            return Task(page, tag, execute)
        }
    }
}
