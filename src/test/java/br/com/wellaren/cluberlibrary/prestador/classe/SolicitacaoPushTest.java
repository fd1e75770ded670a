/*
 * Checks SolicitacaoPush under Robolectric: decoding with decodeJson, the derived display values,
 * and the remaining-time rules for each request type. It also checks that a decoded push survives
 * being written into an Intent and rebuilt from a Parcel. Real library resources are used, so the
 * expected string and drawable ids are the ones the class returns.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcel;

import br.com.wellaren.cluberlibrary.prestador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SolicitacaoPushTest {
    /**
     * Shared fixture: type 1, timeout 20 s, remaining 30 s, factor 0, environment "a", distance
     * 2.3456 km. The value is shown but the provider value is hidden, the origin coordinates are
     * set, PrestadorLat is missing, and there are two empty destinations.
     */
    private static final String JSON = "{\"SolicitacaoID\":42,\"TipoSolicitacao\":1,\"TimeoutAceiteSolicitacao\":20,"
            + "\"TempoRestante\":30,\"FatorTabelaDinamica\":0,\"Ambiente\":\"a\",\"DistanciaEstimada\":2.3456,"
            + "\"ValorVisivel\":true,\"ExibirValor\":true,\"ValorPrestadorVisivel\":true,\"ExibirValorPrestador\":false,"
            + "\"OrigemLat\":\"-23.5\",\"OrigemLon\":\"-46.6\",\"PrestadorLon\":\"-46.7\","
            + "\"lstDestino\":[{},{}]}";

    @Test
    public void decodesPushAndDerivesValues() {
        SolicitacaoPush push = SolicitacaoPush.decodeJson(JSON);
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals(42, push.getSolicitacaoID());
        assertEquals(2, push.getLstDestino().size());
        // A factor of 0 is reported as 1.0, while 1.5 is reported unchanged (see
        // derivedValuesOtherBranches).
        assertEquals(1.0, push.getFatorTabelaDinamicaAux(), 0);
        assertEquals(R.drawable.ic_baseline_smartphone_aceitar_24dp, push.getAmbienteImageResource());
        // 2.3456 km is formatted to one decimal, "2.3 km", and placed into the
        // aceitar_distancia_estimada string.
        assertEquals(resources.getString(R.string.aceitar_distancia_estimada, "2.3 km"), push.getDistanciaEstimadaAux(resources));
        assertTrue(push.isValorVisivelAux());
        // ValorPrestadorVisivel is true but ExibirValorPrestador is false, and the result is
        // false, so both flags must hold.
        assertFalse(push.isValorPrestadorVisivelAux());
        assertEquals(-23.5, push.getOrigemLatLng().latitude, 0);
        assertEquals(-46.6, push.getOrigemLatLng().longitude, 0);
        // Only PrestadorLon is present, so no provider position is built.
        assertNull(push.getPrestadorLatLng());
    }

    @Test
    public void tempoRestanteByTipo() throws InterruptedException {
        SolicitacaoPush push = SolicitacaoPush.decodeJson(JSON);
        // Types 1 and 4 count TempoRestante, less the time since setCurrentTimeMillis on the accept screen.
        assertEquals(30000, push.getTempoRestanteTipoInMillis(true));
        // Before this call the count stayed at the full 30000 ms; from here on, the elapsed time
        // is subtracted.
        push.setCurrentTimeMillis();
        Thread.sleep(100);
        long restante = push.getTempoRestanteTipoInMillis(true);
        // After about 100 ms the result must be at most 29900, and the lower bound of 20000 leaves
        // room for scheduler delay.
        assertTrue(restante <= 29900 && restante > 20000);
        // Without the true flag, the elapsed time is not subtracted.
        assertEquals(30000, push.getTempoRestanteTipoInMillis());
        // Other types count the timeout.

        assertEquals(20000, SolicitacaoPush.decodeJson(JSON.replace("\"TipoSolicitacao\":1", "\"TipoSolicitacao\":2")).getTempoRestanteTipoInMillis(true));
    }

    @Test
    public void derivedValuesOtherBranches() {
        // Second fixture: factor 1.5, environment "W", distance 0.85 km, a full provider position
        // and no value flags.
        SolicitacaoPush push = SolicitacaoPush.decodeJson("{\"FatorTabelaDinamica\":1.5,\"Ambiente\":\"W\",\"DistanciaEstimada\":0.85,"
                + "\"PrestadorLat\":\"-23.4\",\"PrestadorLon\":\"-46.5\"}");
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals(1.5, push.getFatorTabelaDinamicaAux(), 0);
        assertEquals(R.drawable.ic_baseline_language_aceitar_24dp, push.getAmbienteImageResource());
        // 0.85 km is under one kilometre, so it is shown in metres as "850 m".
        assertEquals(resources.getString(R.string.aceitar_distancia_estimada, "850 m"), push.getDistanciaEstimadaAux(resources));
        assertEquals(-23.4, push.getPrestadorLatLng().latitude, 0);
        assertFalse(push.isValorVisivelAux());

        // An empty environment maps to drawable 0, and a missing distance yields null rather than
        // a formatted string.
        SolicitacaoPush vazio = SolicitacaoPush.decodeJson("{\"Ambiente\":\"\"}");
        assertEquals(0, vazio.getAmbienteImageResource());
        assertNull(vazio.getDistanciaEstimadaAux(resources));
    }

    @Test
    public void travelsAsSerializableExtra() {
        // Writing the Intent to a Parcel and rebuilding it forces the Serializable extra through a
        // real serialize and deserialize, not a shared reference.
        Intent intent = new Intent().putExtra(SolicitacaoPush.EXTRA_KEY, SolicitacaoPush.decodeJson(JSON));
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SolicitacaoPush push = (SolicitacaoPush) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra(SolicitacaoPush.EXTRA_KEY);
        assertEquals(42, push.getSolicitacaoID());
        assertEquals(2, push.getLstDestino().size());
        // The destination list and the timing fields come back intact after the round trip.
        assertEquals(30000, push.getTempoRestanteTipoInMillis());
    }
}
