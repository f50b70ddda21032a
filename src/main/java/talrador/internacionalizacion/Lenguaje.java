/*
 * Holds the app's Spanish label texts in a fixed table of key, text pairs and looks them up by
 * key. getMessage scans the table in order and returns the text of the first row whose key matches
 * exactly. An unknown key comes back unchanged, so a missing entry shows the raw key on screen
 * rather than null.
 */
package talrador.internacionalizacion;

public class Lenguaje
{

    // Pares clave, texto en español de las etiquetas de la aplicación
    private static final String[][] mMensajes = {
        {"etiquetaTitulo", "MovilQuiz"},
        {"EtiquetaMenu", "Menú"},
        {"etiquetaIniciar", "Iniciar"},
        {"EtiquetaConfigurar", "Configurar"},
        {"etiquetaSalir", "Salir"},
        {"EtiquetaConexion", "Conexión"},
        {"etiquetaNombreServidor", "Servidor"},
        {"EtiquetaAliasServidor", "Alias del servidor"},
        {"EtiquetaIDAlumno", "Código de alumno"},
        {"EtiquetaCursoSN", "Curso"},
        {"etiquetaEstado", "Estado"},
        {"etiquetaRegresar", "Regresar"},
        {"EtiquetaGrabar", "Grabar"},
        {"EtiquetaCargando", "Cargando..."},
        {"EtiquetaListaCuestionarios", "Cuestionarios"},
        {"EtiquetaSeleccionarCuestionario", "Seleccione un cuestionario"},
        {"EtiquetaRecargarLista", "Recargar lista"},
        {"etiquetaTituloFormularioResumen", "Resumen"},
        {"etiquetaNombreCuestionario", "Cuestionario:"},
        {"etiquetaNombreCurso", "Curso:"},
        {"etiquetaCantidadPreguntas", "Preguntas:"},
        {"EtiquetaPregunta", "Pregunta:"},
        {"etiquetaSeleccionarAlternativa", "Alternativas"},
        {"etiquetaAvanzar", "Siguiente"},
        {"etiquetaRetroceder", "Anterior"},
        {"etiquetaTerminar", "Terminar"},
        {"etiquetaResultados", "Resultados"},
        {"etiquetaPreguntasCorrectas", "Correctas:"},
        {"etiquetaPreguntasIncorrectas", "Incorrectas:"},
        {"etiquetaRevisar", "Revisar"}
    };

    // Obtiene el texto de una clave
    public static String getMessage(String clave)
    {
        for (int i = 0; i < mMensajes.length; i++)
        {
            // Matching is case-sensitive and keys mix "etiqueta" and "Etiqueta", so
            // getMessage("etiquetaMenu") finds no row, because the table holds "EtiquetaMenu".
            if (mMensajes[i][0].equals(clave))
            {
                return mMensajes[i][1];
            }
        }
        // A null key matches no row, since equals(null) is false, so it returns null.
        return clave;
    }

}
