/*
 * Pairs an x,y position, held as doubles, with a page module.
 */
package com.taldalia.avatar.cardpool.model;

/**
 * 内圈信息
 */
public class InnerCircleInfo {
	public double x;
	public double y;
	public LeftPageModule pageModule;
}
