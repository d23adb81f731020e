package com.rensavan.kyber.Matches;

public class MatchesObject {

    /*Como um Objeto de Matches Deve retornar  valores
    de ID do usuário que se conectou
    ID do usuário atual
    Nome da pessoa "Match"
    Imagem de Perfil dela
     */

    private String userId;
    private String username;
    private String imagemPerfilUrl;
    private String currentUid;

    /**
     * Argument order differs from the field order: currentUid comes third and imagemPerfilUrl
     * fourth. All four are Strings, so swapped arguments still compile and store the image URL as
     * the current user's ID.
     */
    public MatchesObject(String userId, String username, String currentUid, String imagemPerfilUrl){
       /*
        O userId identifica o ID do usuário que fez Match com o atual
        O username é exatamente o nome em si
        o imagemPerfilUrl guarda a URL da imagem de perfil
        o currentUid identifica o ID do usuário atual
         */

        this.userId = userId;
        this.username = username;
        this.imagemPerfilUrl = imagemPerfilUrl;
        this.currentUid = currentUid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setCurrentUid(String currentUid) {
        this.currentUid = currentUid;
    }

    public String getCurrentUid() {
        return currentUid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImagemPerfilUrl() {
        return imagemPerfilUrl;
    }

    public void setImagemPerfilUrl(String imagemPerfilUrl) {
        this.imagemPerfilUrl = imagemPerfilUrl;
    }
}
