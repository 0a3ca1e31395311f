/*
 * Empty base type that InputState extends.
 */
package com.baidu;

public class BaseInputState {

}
