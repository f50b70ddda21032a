package talrador.quiz;

public interface choice
{
    // Devuelve el valor de la alternativa de respuesta
    public int Valor();

    // Devuelve el texto de la alternativa de respuesta
    public String Texto();

    // Devuelve el número de orden de la alternativa de respuesta
    public int Numero();

}
