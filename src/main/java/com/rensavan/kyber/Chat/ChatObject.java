package com.rensavan.kyber.Chat;

public class ChatObject {

    /*
    Esta classe define o que um objeto Deve retornar no chat
     */

    private String mensagem;
    /**
     * Boxed Boolean, so it may hold null; unboxing a null from getCurrentUser into a boolean
     * throws NullPointerException. The constructor stores whatever it receives without checking.
     */
    private Boolean currentUser;

    //Para um objeto qualquer ele guarda tanto a mensagem quanto o user atual
    public ChatObject(String mensagem, Boolean currentUser){
        this.mensagem = mensagem;
        this.currentUser = currentUser;
    }

    // O getMensagem e setMensagem tratam a mensagem em forma de String
    //Já o getCurrentUser e setCurrentUser tratam booleanos para identificar se o
    //usuário atual é o que mandou a mensagem

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public Boolean getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(Boolean currentUser) {
        this.currentUser = currentUser;
    }
}
