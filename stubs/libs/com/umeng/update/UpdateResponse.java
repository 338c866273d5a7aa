// Stand-in for umeng's update check answer; the stand-in agent never has one to give.
package com.umeng.update;

public class UpdateResponse {
}
