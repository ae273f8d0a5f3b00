/*
 * Unchecked exception the multi-table query throws when one of its rules is broken; it carries
 * only a message.
 */
package com.dravevia.mtq.service.multiwrapper.util;

/**
 * 多表查询异常
 */
public class MultiException extends RuntimeException {

    public MultiException(String message) {
        super(message);
    }
}
