/*
 * Plain holder for an invite-reward reply: a record id, two int flags, the reward text, and the
 * invite and remaining-free counts.
 */
package com.BravoZa.tuimao.entity;

//邀请值返回类
public class BoundtyEntity {

    public int id;
    public int isNeed;
    public int isGet;
    public String reward;
    //邀请人数
    public int invite_num;
    //免费次数
    public int remain_num;
}
