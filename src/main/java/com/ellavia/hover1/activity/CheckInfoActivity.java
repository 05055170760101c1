package com.ellavia.hover1.activity;

/**
 * 自检（车型14以外）：与CheckInfoSpark2Activity相同的指令和回复帧（AA8F01/AA8F00，3A 1A 52 … 0D 0A）
 */
public class CheckInfoActivity extends CheckInfoSpark2Activity {
}
