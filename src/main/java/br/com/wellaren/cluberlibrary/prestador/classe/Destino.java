package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/**
 * One destination of a SolicitacaoPush (lstDestino). Nothing reads its members yet.
 */
public class Destino implements Serializable {
}
