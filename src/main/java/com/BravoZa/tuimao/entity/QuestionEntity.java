/*
 * A quiz question with its list of answer options. answerEntityId starts at -1 rather than 0, so
 * an unset choice can be told apart from an option whose id is 0.
 */
package com.BravoZa.tuimao.entity;

import java.util.ArrayList;

public class QuestionEntity {

    public static final String AN_ID = "an_id";
    public static final String QUESTION = "question";

    public String question;
    //答案选项
    public ArrayList<AnswerEntity> answerEntities;
    public int an_id;

    public int answerEntityId = -1;
    public static class AnswerEntity{
        public int id;
        public String answer;
    }
}
