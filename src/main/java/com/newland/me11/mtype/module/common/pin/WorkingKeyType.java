/*
 * Lists three working key kinds, whose declaration order fixes their ordinal values 0 to 2.
 */
package com.newland.me11.mtype.module.common.pin;

/**
 * 工作区密钥类型，此工作区应该是用户自己提供的工作区key值，对应到具体机器的内部区
 *
 *
 */
public enum WorkingKeyType {
    DATAENCRYPT, PININPUT, MAC
}
